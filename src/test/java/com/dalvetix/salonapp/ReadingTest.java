package com.dalvetix.salonapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading: list taps open the article pager; its links, most read, share and the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest
{
    private MainActivity main;

    /** The main screen's Latest list, loaded, with the most-read list in. */
    private ListView latest() throws Exception
    {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removing the first-launch intent leaves the article intent as the next one started.
        shadowOf(main).getNextStartedActivity(); // the tour
        main.switchToSection(1);
        final ArticleListFragment f = (ArticleListFragment)((ArticleListPageAdapter)pager(main).getAdapter()).getItem(1);
        // All three must hold: the adapter exists, Latest has rows, and most read has its 10,
        // since article pages link into most read.
        Await.until(() -> f.adapter != null && f.adapter.getArticleCount() > 0 && main.app.mostRead.getArticleCount() == 10);
        return (ListView)f.getView().findViewById(R.id.lstArticles);
    }

    private ArticleActivity open(ListView list, int row)
    {
        list.performItemClick(null, row, row);
        return started(main);
    }

    private ArticleActivity started(BaseActivity from)
    {
        // Robolectric records started activities without launching them, so the intent is read
        // back and the activity is built from it.
        return Robolectric.buildActivity(ArticleActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private ViewPager pager(BaseActivity a)
    {
        return (ViewPager)a.findViewById(R.id.pager);
    }

    /** The page at i, once its article is shown. */
    private ArticleFragment page(ArticleActivity a, int i) throws Exception
    {
        final ArticleFragment f = (ArticleFragment)((ArticlePageAdapter)pager(a).getAdapter()).getItem(i);
        // A page counts as shown once its WebView has been given data with a base URL; until then
        // the article may still be fetching.
        Await.until(() -> f.getView() != null && shadowOf(web(f)).getLastLoadDataWithBaseURL() != null);
        return f;
    }

    private WebView web(ArticleFragment f)
    {
        // The WebView is the first child of the fragment's root view.
        return (WebView)((ViewGroup)f.getView()).getChildAt(0);
    }

    private void click(ArticleFragment f, String url)
    {
        shadowOf(web(f)).getWebViewClient().shouldOverrideUrlLoading(web(f), url);
    }

    @Test
    public void listTapsOpenFetchedArticlesAndMarkThemRead() throws Exception
    {
        ListView list = latest();
        // Rows 0 and 3 are opened; the check on row 4 after the loop shows that only opened
        // articles get marked read.
        for (int row : new int[] {0, 3}) {
            Article a = (Article)list.getAdapter().getItem(row);
            // The list holds no content until the article is opened, and opening it fetches the
            // content.
            assertEquals("", a.content);
            ArticleFragment f = page(open(list, row), row);
            assertSame(a, f.article);
            String html = shadowOf(web(f)).getLastLoadDataWithBaseURL().data;
            assertTrue(a.content.startsWith("<p>") && html.contains(a.content) && html.contains(a.deck));
            assertTrue(html.contains("salon://comments") && html.contains("salon://mostread/9"));
            // Opening persists both flags in the articles table.
            JSONObject db = main.app.db.query("SELECT read, downloaded FROM articles WHERE _id=" + a.articleID).getJSONObject(0);
            assertEquals(1, db.getInt("read"));
            assertEquals(1, db.getInt("downloaded"));
            TextView title = (TextView)list.getAdapter().getView(row, null, list).findViewById(R.id.txtTitle);
            assertEquals(main.getResources().getColor(R.color.cell_read_title), title.getCurrentTextColor());
        }
        assertFalse(((Article)list.getAdapter().getItem(4)).read);
    }

    @Test
    public void prevAndNextMoveThePager() throws Exception
    {
        ListView list = latest();
        ArticleActivity a = open(list, 0);
        // next and prev move the pager by one page, and prev on the first page finishes the
        // activity.
        click(page(a, 0), "salon://next");
        assertEquals(1, pager(a).getCurrentItem());
        click(page(a, 1), "salon://prev");
        assertEquals(0, pager(a).getCurrentItem());
        click(page(a, 0), "salon://prev");
        assertTrue(a.isFinishing());

        // Row 19 is the last loaded Latest article, so next stays on it and a toast asks for more.
        a = open(list, 19);
        click(page(a, 19), "salon://next");
        assertEquals(19, pager(a).getCurrentItem());
        assertEquals("No more articles! Load more from the previous screen.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mostReadOpensItsPagerAndAListTapStillOpensTheList() throws Exception
    {
        ListView list = latest();
        list.performItemClick(null, 0, 0);
        // The controller is kept so the activity can be paused, resumed and recreated like a real
        // lifecycle.
        ActivityController<ArticleActivity> reader = Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ArticleActivity a = reader.get();
        click(page(a, 0), "salon://mostread/2");
        reader.pause();
        ArticleActivity mr = started(a);
        assertEquals(2, pager(mr).getCurrentItem());
        assertEquals(1020, page(mr, 2).article.articleID);
        // Back from most read, a swipe, then the screen turns: still the section's article.
        reader.resume();
        // After the swipe to page 5 and a recreate, app.articleRow is 5 and the pager still uses
        // the Latest list's adapter and title, not most read.
        pager(a).setCurrentItem(5);
        a = reader.recreate().get();
        assertEquals(5, main.app.articleRow);
        assertSame(list.getAdapter(), ((ArticlePageAdapter)pager(a).getAdapter()).adapter);
        assertEquals("Latest", a.getSupportActionBar().getTitle().toString());
        assertSame(list.getAdapter().getItem(3), page(open(list, 3), 3).article);

        // Row 10 is the ribbon; its fifth item opens the most-read pager at index 4, article 1012.
        ViewGroup ribbon = (ViewGroup)list.getAdapter().getView(10, null, list).findViewById(R.id.loContent);
        ribbon.getChildAt(4).performClick();
        assertEquals(1012, page(started(main), 4).article.articleID);
    }

    @Test
    public void shareAndOutsideLinks() throws Exception
    {
        ArticleActivity a = open(latest(), 2);
        Article art = page(a, 2).article;
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        // The reader shows share and comments but hides refresh.
        assertTrue(menu.findItem(R.id.action_share).isVisible() && menu.findItem(R.id.action_comm).isVisible());
        assertFalse(menu.findItem(R.id.action_refresh).isVisible());
        // Share wraps an ACTION_SEND intent in a chooser; its text starts with the title and URL,
        // and its subject ends with the title.
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(art.title + " " + art.url));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(art.title));

        // An https link is not loaded in the page; it starts BrowserActivity, which loads that
        // same URL.
        click(page(a, 2), "https://www.daybook.example/about/");
        BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("https://www.daybook.example/about/", shadowOf((WebView)b.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
