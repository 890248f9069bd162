package com.dalvetix.salonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Slideshows opened from their links in the Life section's articles 1002 and 1005.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest
{
    @Test
    public void stepsThroughSlidesAndOpensCaptionLinks() throws Exception
    {
        // Each row holds the show's title, then a phrase expected in the captions of slides 1 to
        // 3.
        String[][] shows = {{"Inside the Spring Fashion Shows, in Pictures", "Bright coats", "Soft tailoring", "standing ovation"},
            {"A Decade of Tiny Houses: A Photo Tour", "first tiny house", "loft bed", "Solar panels"}};
        // The arrays are paired by index: buttons[i] is pressed (0 means none), and slides[i] is
        // the slide expected after it. Previous on the first slide and Next on the last stay put,
        // giving 0,0,1,2,2,1,0.
        int[] buttons = {0, R.id.btnPrevious, R.id.btnNext, R.id.btnNext, R.id.btnNext, R.id.btnPrevious, R.id.btnPrevious};
        int[] slides = {0, 0, 1, 2, 2, 1, 0};
        for (int row = 0; row < 2; row++) {
            SlideshowActivity show = Robolectric.buildActivity(SlideshowActivity.class, follow(row)).setup().get();
            assertEquals(shows[row][0], show.getActionBar().getTitle().toString());
            Await.until(() -> place(show).length() > 0);
            int links = 0;
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != 0) show.findViewById(buttons[i]).performClick();
                // Places are 1-based, so slide 0 reads "1 of 3".
                assertEquals((slides[i] + 1) + " of 3", place(show));
                WebView web = (WebView)show.findViewById(R.id.webCaption);
                assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(shows[row][slides[i] + 1]));
                // Only some captions hold an http link; each show must yield exactly two over the
                // seven steps.
                String url = link(web, "href=\"(http[^\"]+)\"");
                if (url != null) {
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
                    Intent browser = shadowOf(show).getNextStartedActivity();
                    assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
                    assertEquals(url, browser.getStringExtra("com.dalvetix.salonpp.WEB_LINK"));
                    links++;
                }
            }
            assertEquals(2, links);
        }
    }

    @Test
    public void failedRequestShowsToast() throws Exception
    {
        Intent intent = follow(0);
        String api = SalonFeedClient.API_URL;
        SalonFeedClient.API_URL = "http://127.0.0.1:9/api/v3/";
        try {
            SlideshowActivity show = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
            Await.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failure! "));
            // With no slides loaded, Next changes nothing: the place stays empty and the progress
            // bar is hidden.
            show.findViewById(R.id.btnNext).performClick();
            assertEquals("", place(show));
            assertEquals(View.GONE, show.findViewById(R.id.progressBar).getVisibility());
        } finally {
            SalonFeedClient.API_URL = api;
        }
    }

    /**
     * Taps a Life row and follows the slideshow link in its article.
     */
    private static Intent follow(int row) throws Exception
    {
        // SECTION_INDEX 5 opens the main screen on the Life section.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.SECTION_INDEX, 5)).setup().get();
        ArticleListFragment life = (ArticleListFragment)((ArticleListPageAdapter)((ViewPager)main.findViewById(R.id.pager)).getAdapter()).getItem(5);
        Await.until(() -> life.adapter.getArticleCount() > 0);
        // Clearing the intents already started leaves the article's intent as the next one.
        shadowOf(main).clearNextStartedActivities();
        ((ListView)life.getView().findViewById(R.id.lstArticles)).performItemClick(null, row, row);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ArticleFragment page = (ArticleFragment)((ArticlePageAdapter)((ViewPager)article.findViewById(R.id.pager)).getAdapter()).getItem(row);
        WebView web = (WebView)((ViewGroup)page.getView()).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(web, "(salon://slideshow/\\d+)"));
        return shadowOf(article).getNextStartedActivity();
    }

    private static String link(WebView web, String regex) throws Exception
    {
        Await.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        Matcher m = Pattern.compile(regex).matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Returns null when the pattern is absent, which is how the caption loop skips slides
        // without a link.
        return m.find() ? m.group(1) : null;
    }

    private static String place(SlideshowActivity show)
    {
        return ((TextView)show.findViewById(R.id.txtPlace)).getText().toString();
    }
}
