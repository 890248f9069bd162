/*
 * Checks what SalonApp sets up at start under Robolectric: the database sections, the version, the
 * phone layout, the text zoom, the font copied to the files directory, the streamhub network id
 * and the connectivity toast. It then waits for the most-read list to load. The second test drops
 * the active network and checks that isOnline and the toast follow.
 */
package com.dalvetix.salonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalsator.comments.LFSConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalsator.streamhub.ZalsatorConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void startOpensTheDatabaseAndLoadsMostRead() throws Exception
    {
        final SalonApp app = (SalonApp)RuntimeEnvironment.getApplication();
        assertEquals(9, Section.sectionCount(app.db));
        assertEquals("1.6", app.version);
        assertFalse(app.isTablet);
        assertEquals(5, app.textZoom);
        assertTrue(new File(app.getFilesDir(), "HelveticaBold.ttf").length() > 0);
        assertEquals(LFSConfig.NETWORK_ID, ZalsatorConfig.getZalsatorNetworkID());
        // The latest toast at this point is the connectivity toast shown at start.
        assertEquals("Internet access available.", ShadowToast.getTextOfLatestToast());

        // The most-read feed answers on the main looper, so Await runs that looper until all ten
        // rows are in.
        Await.until(() -> app.mostRead.getCount() == 10);
        assertEquals(1007, ((Article)app.mostRead.getItem(0)).articleID);
        assertEquals(1025, ((Article)app.mostRead.getItem(9)).articleID);
    }

    @Test
    public void connectivityChangesAreFollowed() throws Exception
    {
        final SalonApp app = (SalonApp)RuntimeEnvironment.getApplication();
        // Null network info stands for no connection, and the broadcast makes the app check again.
        shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Await.until(() -> !app.isOnline);
        assertEquals("No Internet access detected!", ShadowToast.getTextOfLatestToast());
    }
}
