package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK, which no registry serves: the exceptions the app reports are
 * logged, not sent anywhere.
 */
public class Crashlytics
{
    public static void logException(Throwable t)
    {
        Log.w("Crashlytics", "logException", t);
    }
}
