package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics Tracker: a hit is logged, not sent.
 */
public class Tracker
{
    private final int configResId;

    Tracker(int configResId)
    {
        this.configResId = configResId;
    }

    public void send(Map<String, String> hit)
    {
        Log.d("GoogleAnalytics", "tracker " + configResId + " hit " + hit);
    }
}
