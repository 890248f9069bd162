package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics (Play services), which no registry serves: it hands out Trackers
 * that log their hits, and logs activity starts and stops; nothing is reported anywhere.
 */
public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    /**
     * The context is ignored in this stub; the real getInstance sets itself up from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context ctx)
    {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * The configuration resource id is kept for the log; the tracker sends nowhere.
     */
    public Tracker newTracker(int configResId)
    {
        return new Tracker(configResId);
    }

    public void reportActivityStart(Activity act)
    {
        Log.d("GoogleAnalytics", "start " + act.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity act)
    {
        Log.d("GoogleAnalytics", "stop " + act.getClass().getSimpleName());
    }
}
