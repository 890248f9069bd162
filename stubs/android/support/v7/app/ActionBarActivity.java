package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat's ActionBarActivity, which no registry reached here serves: the support
 * action bar is the platform's own.
 */
public class ActionBarActivity extends FragmentActivity
{
    public ActionBar getSupportActionBar()
    {
        return getActionBar();
    }
}
