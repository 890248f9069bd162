package com.dalvetix.salonapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.Tracker;

/**
 * Base of the app's screens: the app and its tracker, the side menu of sections that the home
 * button opens, the progress indicator and the options menu.
 */
public class BaseActivity extends ActionBarActivity
{
    /**
     * Both fields are set in onCreate from the application.
     */
    public SalonApp app;
    public Tracker tracker;
    /**
     * Index of the side menu's last row, set by MenuAdapter.
     */
    public int lastItem;

    protected ListView menu;
    private ProgressBar progress;

    /**
     * Shows the layout; a layout with a lstMenu list gets the side menu, one with a progressBar the
     * progress indicator.
     */
    protected void onCreate(Bundle savedInstanceState, int layout)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(layout);
        app = (SalonApp)getApplication();
        tracker = app.tracker;

        // This is null when the layout has no progressBar; showProgress and hideProgress check for
        // that.
        progress = (ProgressBar)findViewById(R.id.progressBar);
        menu = (ListView)findViewById(R.id.lstMenu);
        // Home-as-up is shown only when there is a side menu; the home button then toggles the
        // menu.
        if (menu != null) {
            new MenuAdapter(this, menu);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m)
    {
        getMenuInflater().inflate(R.menu.main, m);
        // Only MainActivity overrides refresh, so the other screens hide the action.
        m.findItem(R.id.action_refresh).setVisible(this instanceof MainActivity);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res = true;
        // With no side menu, home falls through to the superclass.
        if (item.getItemId() == android.R.id.home && menu != null) {
            menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        else if (item.getItemId() == R.id.action_refresh) {
            refresh();
        }
        else if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Reloads what the screen lists; the main screen reloads its section.
     */
    protected void refresh()
    {
    }

    /**
     * Opens the section at this index of the side menu on the main screen.
     */
    public void articleList(int position)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.SECTION_INDEX, position);
        // An existing MainActivity comes back to the front with the screens above it closed, and
        // it gets the section through onNewIntent instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * A tap in the most-read list opens the article pager on the most-read list at that row.
     */
    public void selectedItem(int index)
    {
        app.articleRow = index;
        app.isArticleMostRead = true;
        // This label stands in for the section title of the pager.
        app.section = "MOST READ";
        startActivity(new Intent(app, ArticleActivity.class));
    }

    public void showProgress()
    {
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress()
    {
        if (progress != null) progress.setVisibility(View.GONE);
    }

    /**
     * Called by an activity's own ArticleAdapter once a page of articles is in.
     */
    public void postLoadData()
    {
    }
}
