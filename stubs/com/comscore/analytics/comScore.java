package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the comScore analytics SDK, which no registry serves: it logs the context it is
 * given and measures nothing.
 */
public class comScore
{
    public static void setAppContext(Context ctx)
    {
        Log.d("comScore", "setAppContext " + ctx.getPackageName());
    }
}
