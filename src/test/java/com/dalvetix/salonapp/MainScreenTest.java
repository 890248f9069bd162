/*
 * Drives MainActivity under Robolectric against the feed at SalonFeedClient.API_URL, covering
 * section lists, the ribbon row, load-more, the cached fallback when the feed fails or the network
 * is gone, and the side menu. setUp waits until the app's most-read list holds 10 items before
 * building the activity, so each test starts with that list loaded. section() switches the pager
 * and waits until a fragment's adapter reaches an expected count, which is how each test waits out
 * asynchronous loading. Tests that change API_URL restore it in a finally block.
 */
package com.dalvetix.salonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.support.TypefaceSpan;

import feedserver.FeedServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    private SalonApp app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception
    {
        app = (SalonApp)RuntimeEnvironment.getApplication();
        // The most-read list must finish loading before the activity is built, so later counts are
        // not raced by its download.
        Await.until(() -> app.mostRead.getCount() == 10);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private ArticleAdapter section(int index, final int count) throws Exception
    {
        main.switchToSection(index);
        // The fragment is taken from the pager's adapter at the same position passed to
        // switchToSection.
        final ArticleListFragment f = (ArticleListFragment)((ArticleListPageAdapter)((ViewPager)main.findViewById(R.id.pager)).getAdapter()).getItem(index);
        Await.until(() -> f.adapter.getArticleCount() == count);
        return f.adapter;
    }

    private int titleColour(ArticleAdapter a, int row)
    {
        // With a null convertView a fresh row is built, so its title colour reflects the article's
        // current read flag.
        return ((TextView)a.getView(row, null, null).findViewById(R.id.txtTitle)).getCurrentTextColor();
    }

    @Test
    public void sectionsListTheirFeedWithRibbonAndLoadMore() throws Exception
    {
        // News, at index 2, lists 17 articles first; row 10 is the ribbon, whose content layout
        // holds 8 child views.
        ArticleAdapter news = section(2, 17);
        assertEquals(1001, ((Article)news.getItem(0)).articleID);
        View ribbon = news.getView(10, null, null);
        assertEquals(8, ((ViewGroup)ribbon.findViewById(R.id.loContent)).getChildCount());
        ((ViewGroup)ribbon.findViewById(R.id.loContent)).getChildAt(2).performClick();
        assertEquals(2, app.articleRow);
        assertTrue(app.isArticleMostRead);

        // Latest, at index 1, shows 20 articles; row 20, just past them, is the load-more row
        // holding btnMore.
        ArticleAdapter latest = section(1, 20);
        latest.getView(20, null, null).findViewById(R.id.btnMore).performClick();
        Await.until(() -> latest.getArticleCount() == 40);
        // Latest is stored under sectionID 0. After load-more its 40 links keep priorities in feed
        // order across pages, so the 21st by priority is 1021 from the second page and the 40th
        // has priority 40.
        JSONArray rows = app.db.query("SELECT articleID, priority FROM sectionarticles WHERE sectionID=0 ORDER BY priority");
        assertEquals(40, rows.length());
        assertEquals(1021, rows.getJSONObject(20).getLong("articleID"));
        assertEquals(40, rows.getJSONObject(39).getInt("priority"));
    }

    @Test
    public void offlineListsComeFromTheCache() throws Exception
    {
        // The read mark is persisted, so the cached list shown later still colours row 1 as read.
        ArticleAdapter latest = section(1, 20);
        ((Article)latest.getItem(1)).markRead();

        // A local port that refuses connections makes the refresh fail; the list keeps its 20
        // articles and a toast starting "Failure! " appears.
        SalonFeedClient.API_URL = "http://127.0.0.1:9/api/v3/";
        try {
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
            Await.until(() -> latest.getArticleCount() == 20);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failure! "));
        }
        finally {
            // The address is restored from FeedServer.start() so later steps and tests reach the
            // feed again.
            SalonFeedClient.API_URL = FeedServer.start();
        }

        // With no active network and a connectivity broadcast, the app clears isOnline. A refresh
        // then fills the list from the cache at once, so the count is checked without waiting.
        shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Await.until(() -> !app.isOnline);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(20, latest.getArticleCount());
        assertEquals(app.getResources().getColor(R.color.cell_read_title), titleColour(latest, 1));
        assertEquals(app.getResources().getColor(R.color.cell_unread_title), titleColour(latest, 2));

        // Section 8 has nothing cached, so offline it lists 0 articles and shows the toast below.
        section(8, 0);
        assertEquals("No more cached articles!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSwitchesSectionsAndOpensTheSocialPage() throws Exception
    {
        ListView menu = (ListView)main.findViewById(R.id.lstMenu);
        // The home item opens the side menu. Picking entry 3 switches the pager, hides the menu
        // and sets a title carrying one TypefaceSpan.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performItemClick(null, 3, 3);
        assertEquals(3, ((ViewPager)main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, menu.getVisibility());
        Spanned title = (Spanned)main.getSupportActionBar().getTitle();
        assertEquals("Politics", title.toString());
        assertEquals(1, title.getSpans(0, title.length(), TypefaceSpan.class).length);

        // Entry 9 is not a section: it starts BrowserActivity with the social page's address in
        // the WEB_LINK extra.
        menu.performItemClick(null, 9, 9);
        Intent social = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), social.getComponent().getClassName());
        assertTrue(social.getStringExtra("com.dalvetix.salonpp.WEB_LINK").startsWith("https://www.rebelmouse.com/NewsDesk/"));

        app.isArticleMostRead = true;
        ArticleActivity article = Robolectric.setupActivity(ArticleActivity.class);
        ((ListView)article.findViewById(R.id.lstMenu)).performItemClick(null, 2, 2);
        MainActivity other = Robolectric.buildActivity(MainActivity.class, shadowOf(article).getNextStartedActivity()).setup().get();
        assertEquals(2, other.index);
        assertEquals("News", other.getSupportActionBar().getTitle().toString());
    }
}
