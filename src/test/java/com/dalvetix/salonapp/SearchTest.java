/*
 * Tests SearchActivity opened from MainActivity's search item, from a platform search intent, or
 * with no intent, covering typed terms, paging with the more row, failure and no-result toasts,
 * and opening a result. start() builds the activity and keeps its list. enter() types a term like
 * a user, and await() blocks until the progress bar is hidden. rows() turns the list into a string
 * of IDs, so most assertions compare one string. API_URL is changed only inside try/finally so
 * later searches reach the normal feed.
 */
package com.dalvetix.salonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Search: opened from the options menu or by the platform's search intent, against the feed
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
    private SearchActivity search;
    private ListView list;

    private void start(Intent intent)
    {
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = (ListView) search.findViewById(R.id.lstSearch);
    }

    /** Waits for the search under way (the progress bar shows while one runs). */
    private void await() throws Exception
    {
        final View progress = search.findViewById(R.id.progressBar);
        // Returns as soon as the bar is not visible, so it must be called after a search has
        // begun.
        Await.until(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** Taps the shown term, types a term and presses enter, as a user does. */
    private void enter(String term)
    {
        // The shown term is tapped first to bring up the query field.
        search.findViewById(R.id.txtSearch).performClick();
        TextView query = (TextView) search.findViewById(R.id.txtQuery);
        query.setText(term);
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Enters a term and waits for its results. */
    private void type(String term) throws Exception
    {
        enter(term);
        await();
    }

    private Intent started(Activity from, Class<?> to)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The listed articles' IDs, then "+" when the "more" row follows them. */
    private String rows()
    {
        ListAdapter adapter = list.getAdapter();
        String ids = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            Article a = (Article) adapter.getItem(i);
            // The more row's item is null and becomes "+" with no trailing space, giving strings
            // such as "1007 1021 1046 +".
            ids += a == null ? "+" : a.articleID + " ";
        }
        return ids;
    }

    @Test
    public void searchesFromMenuPagesAndOpensResult() throws Exception
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_search));
        start(started(main, SearchActivity.class));
        Menu own = new RoboMenu(search);
        search.onCreateOptionsMenu(own);
        assertFalse(own.findItem(R.id.action_refresh).isVisible());

        // The climate results arrive while election is being entered; the list must then show
        // election's three results, not climate's.
        enter("climate");
        Thread.sleep(500); // its answer is in, not yet shown, when the next term is entered
        type("election");
        assertEquals("1007 1021 1046 +", rows());
        type("climate");
        // The first page has ten results with the more row at index 10; tapping it appends three
        // more, and a more row still follows them.
        String page1 = "1001 1004 1009 1012 1016 1020 1024 1029 1033 1038 ";
        assertEquals(page1 + "+", rows());
        View more = list.getAdapter().getView(10, null, list);
        more.findViewById(R.id.btnMore).performClick();
        await();
        assertEquals(page1 + "1044 1050 1057 +", rows());

        View row = list.getAdapter().getView(11, null, list);
        // isArticleMostRead is set beforehand to show that opening a result clears it and records
        // row 11.
        search.app.isArticleMostRead = true;
        list.performItemClick(row, 11, 11);
        started(search, ArticleActivity.class);
        assertEquals(11, search.app.articleRow);
        assertFalse(search.app.isArticleMostRead);
        // The app hands the reader the same Article object at 11 that the search list holds, so
        // the reader pages through search results.
        assertSame(list.getAdapter().getItem(11), search.app.getAdapter(true).getItem(11));
    }

    @Test
    public void noResultsFailureAndRetry() throws Exception
    {
        // With no intent, nothing is searched until a term is typed.
        start(null);
        type("zyzzyva");
        assertEquals("No search results found for that search term. Please try a different term.",
            ShadowToast.getTextOfLatestToast());
        String url = SalonFeedClient.API_URL;
        // The refused address makes the search fail with a toast and an empty list; the next
        // search on the restored URL works again.
        SalonFeedClient.API_URL = "http://127.0.0.1:9/api/v3/";
        try {
            type("election");
        } finally {
            SalonFeedClient.API_URL = url;
        }
        assertEquals("Failed getting search results!", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows());
        type("election");
        assertEquals("1007 1021 1046 +", rows());
    }

    @Test
    public void searchIntentSearches() throws Exception
    {
        // The manifest must route ACTION_SEARCH for this package to SearchActivity, carrying the
        // searchable metadata.
        Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage("com.dalvetix.salonapp");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.resolveActivity(intent, PackageManager.GET_META_DATA).activityInfo;
        assertEquals(SearchActivity.class.getName(), info.name);
        assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));

        // The QUERY extra makes the activity search on start without typing.
        start(intent.putExtra(SearchManager.QUERY, "election"));
        await();
        assertEquals("1007 1021 1046 +", rows());
    }
}
