/*
 * Checks the first-launch tour, the tour's page buttons and the AppRater prompt under Robolectric.
 * The prompt tests drive AppRater by repeated app_launched calls on one MainActivity and judge
 * each step by the latest dialog shown.
 */
package com.dalvetix.salonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dalvetix.support.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TourRaterTest
{
    @Test
    public void tourOpensOnTheFirstLaunchOnly()
    {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        assertEquals(TourActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The first setup has already counted as the first launch, so a second MainActivity in the
        // same test starts nothing.
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void tourStepsThroughItsPages()
    {
        TourActivity tour = Robolectric.setupActivity(TourActivity.class);
        Button prev = (Button)tour.findViewById(R.id.btnPrev);
        Button next = (Button)tour.findViewById(R.id.btnNext);
        next.performClick();
        assertEquals("Previous", prev.getText().toString());
        assertEquals("Next", next.getText().toString());
        prev.performClick();
        assertEquals("Go to Salon", prev.getText().toString());
        assertEquals("Start Tour", next.getText().toString());
        prev.performClick();
        assertTrue(tour.isFinishing());

        // Going forward instead: two Next taps reach the page where Next reads Go to Salon and
        // Previous is hidden, and only the third tap finishes.
        tour = Robolectric.setupActivity(TourActivity.class);
        next = (Button)tour.findViewById(R.id.btnNext);
        next.performClick();
        next.performClick();
        assertEquals("Go to Salon", next.getText().toString());
        assertEquals(View.GONE, tour.findViewById(R.id.btnPrev).getVisibility());
        assertFalse(tour.isFinishing());
        next.performClick();
        assertTrue(tour.isFinishing());
    }

    /**
     * ShadowDialog.getLatestDialog gives null until a dialog is shown and then keeps the last one,
     * so getting the same dialog back means no new prompt.
     */
    private Dialog launch(MainActivity main, int times)
    {
        for (int i = 0; i < times; i++) AppRater.app_launched(main);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateAfterTenLaunchesThenStop()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Eight calls show no prompt and one more does; Later closes it, and the very next launch
        // asks again with a new dialog.
        assertNull(launch(main, 8));
        Dialog dlg = launch(main, 1);
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.btnLater).performClick();
        assertFalse(dlg.isShowing());
        Dialog again = launch(main, 1);
        assertNotSame(dlg, again);
        // Rate opens the store page by its market URI, and afterwards three more launches bring no
        // new dialog.
        again.findViewById(R.id.btnRate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.dalvetix.salonapp", store.getDataString());
        assertSame(again, launch(main, 3));
    }

    @Test
    public void noStopsAskingAndThreeDaysAsk()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog dlg = launch(main, 9);
        // No stops the prompt as well: five more launches show nothing new.
        dlg.findViewById(R.id.btnNo).performClick();
        assertSame(dlg, launch(main, 5));

        // With everything in apprater cleared and only a first-launch date 3 days and 1 second
        // back (259,201,000 ms), a single launch brings a new prompt.
        main.getSharedPreferences("apprater", 0).edit().clear()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000).commit();
        assertNotSame(dlg, launch(main, 1));
    }
}
