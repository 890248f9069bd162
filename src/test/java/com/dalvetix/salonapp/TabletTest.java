/*
 * Runs MainActivity with the large-screen qualifier and checks the tablet layout: the article grid
 * with its headline cell, the most-read list, and the taps that start ArticleActivity. Each test
 * first calls open, which builds the activity for a section, drops the tour intent and waits for
 * both lists to fill, so the fields below hold nothing before it. Taps are checked through the
 * intent Robolectric records and the row and section kept on the app object, and read colours
 * through a pause and resume.
 */
package com.dalvetix.salonapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The main screen and the article pager on a large screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TabletTest
{
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ArticleTabletAdapter grid;

    /**
     * Starts the main screen at this section and waits for its grid and the most-read list.
     */
    private void open(int section) throws Exception
    {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.SECTION_INDEX, section)).setup();
        main = controller.get();
        grid = (ArticleTabletAdapter)((GridView)main.findViewById(R.id.grdArticles)).getAdapter();
        // The first launch queues the tour; taking it off here leaves the article launch as the
        // next started activity that assertOpened reads.
        shadowOf(main).getNextStartedActivity(); // the first launch's tour
        // Later assertions read both the grid and the ten most-read rows, so the wait covers both
        // lists rather than the grid alone.
        Await.until(new Callable<Boolean>() {
            public Boolean call() { return grid.getCount() > 0 && main.app.mostRead.getCount() == 10; }
        });
    }

    /**
     * The tests pass row -1 to read the headline article, whose title they compare with the
     * headline view.
     */
    private Article article(SalonAdapter a, int row)
    {
        return (Article)a.getItem(row);
    }

    private TextView headline()
    {
        return (TextView)main.findViewById(R.id.headline).findViewById(R.id.txtTitle);
    }

    /**
     * Grid and pager count rows differently: the headline is pager row 0, so grid item 2 is
     * expected as row 3 and the headline as row 0, while a most-read tap keeps its own index (row
     * 2 stays 2).
     */
    private void assertOpened(boolean mostRead, int row, long id)
    {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mostRead, main.app.isArticleMostRead);
        assertEquals(row, main.app.articleRow);
        SalonAdapter a = mostRead ? main.app.mostRead : main.app.getAdapter(true);
        assertEquals(id, article(a, row).articleID);
    }

    @Test
    public void gridAndHeadlineForTwoSections() throws Exception
    {
        open(1);
        assertTrue(main.app.isTablet);
        assertEquals(18, grid.getCount());
        assertEquals(1002, article(grid, 0).articleID);
        assertEquals(article(grid, -1).title, headline().getText().toString());
        assertEquals(1001, article(grid, -1).articleID);

        // grid is not looked up again, so this wait passes only once the same adapter has refilled
        // for section 3.
        main.switchToSection(3);
        Await.until(new Callable<Boolean>() {
            public Boolean call() { return grid.getCount() > 0; }
        });
        assertEquals("Politics", grid.getSection().title);
        assertEquals(1003, article(grid, -1).articleID);
        assertEquals(article(grid, -1).title, headline().getText().toString());
        assertEquals(1007, article(grid, 0).articleID);
    }

    @Test
    public void tapsOpenArticlesAndReadColourOnReturn() throws Exception
    {
        open(2);
        GridView view = (GridView)main.findViewById(R.id.grdArticles);
        view.performItemClick(null, 2, 2);
        assertOpened(false, 3, article(grid, 2).articleID);
        assertEquals("News", main.app.section);

        main.findViewById(R.id.headline).performClick();
        assertOpened(false, 0, article(grid, -1).articleID);

        // Pager rows 0 and 3 are the headline and grid item 2; grid item 1 (pager row 2) stays
        // unread as the control.
        controller.pause();
        SalonAdapter pager = main.app.getAdapter(true);
        article(pager, 0).markRead();
        article(pager, 3).markRead();
        controller.resume();
        // Runs what resume posted to the main thread before the colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        int read = main.getResources().getColor(R.color.cell_read_title);
        assertEquals(read, headline().getCurrentTextColor());
        TextView cell = (TextView)view.getChildAt(2).findViewById(R.id.txtTitle);
        assertEquals(read, cell.getCurrentTextColor());
        cell = (TextView)view.getChildAt(1).findViewById(R.id.txtTitle);
        assertNotEquals(read, cell.getCurrentTextColor());
    }

    @Test
    public void mostReadTapsOpenOrStayInTheMostReadPager() throws Exception
    {
        open(1);
        ListView list = (ListView)main.findViewById(R.id.lstMostRead);
        list.getChildAt(2).performClick();
        assertOpened(true, 2, 1020);
        assertEquals("MOST READ", main.app.section);

        // Set up with no intent, in the same app whose most-read state the tap above just set; a
        // tap in its side list must move the pager to row 5 and start nothing.
        ArticleActivity article = Robolectric.setupActivity(ArticleActivity.class);
        ListView beside = article.lstMostRead;
        beside.getChildAt(5).performClick();
        assertEquals(5, ((ViewPager)article.findViewById(R.id.pager)).getCurrentItem());
        assertNull(shadowOf(article).getNextStartedActivity());
    }
}
