/*
 * Drives CommentsActivity the way a user would, starting from ArticleActivity on a most-read row
 * and reading the intent it starts. open waits for the most-read list, points the app at a row,
 * and then either calls the link handler of that page's WebView or picks the comments action.
 * start builds the resulting activity and keeps its list in the shared list field, which await,
 * more and id then read. The first test walks through paging and a thread; the second makes a more
 * request fail and then retries it.
 */
package com.dalvetix.salonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Comments, opened from the most-read article screen by its comments action or salon://comments link.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest
{
    private ListView list;

    /** The comments of most-read row; with link, through the page's link, else the action. */
    private CommentsActivity open(int row, boolean link) throws Exception
    {
        final SalonApp app = (SalonApp) RuntimeEnvironment.getApplication();
        Await.until(new Callable<Boolean>() {
            public Boolean call() { return app.mostRead.getArticleCount() == 10; }
        });
        // These app fields choose which list and which row ArticleActivity opens.
        app.isArticleMostRead = true;
        app.articleRow = row;
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        if (link) {
            ArticlePageAdapter pages = (ArticlePageAdapter) ((android.support.v4.view.ViewPager) article.findViewById(R.id.pager)).getAdapter();
            // The fragment's view is taken as a group whose first child is the page's WebView.
            WebView web = (WebView) ((ViewGroup) pages.getItem(row).getView()).getChildAt(0);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "salon://comments");
        }
        else {
            article.onOptionsItemSelected(new RoboMenuItem(R.id.action_comm));
        }
        return start(shadowOf(article).getNextStartedActivity());
    }

    private CommentsActivity start(Intent intent)
    {
        CommentsActivity c = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        list = (ListView) c.findViewById(R.id.lstComments);
        return c;
    }

    private void await(final int rows) throws Exception
    {
        Await.until(new Callable<Boolean>() {
            public Boolean call() { return list.getCount() == rows; }
        });
    }

    private void more()
    {
        // The more row is the list's last row. A fresh view is built for it and its button is
        // clicked, which calls load.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.btnMore).performClick();
    }

    private long id(int row)
    {
        return ((JSONObject) list.getItemAtPosition(row)).optLong("id");
    }

    @Test
    public void commentsPagesAndThread() throws Exception
    {
        CommentsActivity c = open(1, false);
        // Eleven rows means ten comments plus the more row.
        await(11);
        assertEquals("18 Comments", ((TextView) c.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(9001, id(0));
        // Tapping row 0 starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(c).getNextStartedActivity());
        more();
        // A second page of four comments is shorter than ten, so the more row goes: 10 + 4 = 14
        // rows.
        await(14);
        assertEquals(9014, id(13));

        // Row 1 has replies, so tapping it starts a thread intent, which is then run as a new
        // activity.
        list.performItemClick(null, 1, 0);
        CommentsActivity thread = start(shadowOf(c).getNextStartedActivity());
        // The thread lists its own comment followed by three replies, with no more row.
        await(4);
        assertEquals(9002, id(0));
        assertEquals(9017, id(3));
        // The thread's own comment at row 0 opens nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(thread).getNextStartedActivity());

        // The link path, tried on another most-read row, also reaches the comments.
        c = open(3, true);
        await(3);
        assertEquals("5 Comments", ((TextView) c.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(9019, id(0));
    }

    @Test
    public void failedMoreToastsAndRetriesItsPage() throws Exception
    {
        CommentsActivity c = open(1, true);
        await(11);
        String url = SalonFeedClient.API_URL;
        // The client is pointed at a local port where the request fails.
        SalonFeedClient.API_URL = "http://127.0.0.1:9/api/v3/";
        try {
            more();
            Await.until(new Callable<Boolean>() {
                public Boolean call() { return "Failed getting comments!".equals(ShadowToast.getTextOfLatestToast()); }
            });
        }
        finally {
            // The URL is restored in finally so that later requests use the usual feed URL again.
            SalonFeedClient.API_URL = url;
        }
        // The failure hid the progress bar.
        assertEquals(View.GONE, c.findViewById(R.id.progressBar).getVisibility());
        // page did not advance on the failure, so this asks for page 2 again and gets the same
        // rows as in the first test.
        more();
        await(14);
        // Row 10, the first comment of the second page, has id 9011.
        assertEquals(9011, id(10));
    }
}
