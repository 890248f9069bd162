/*
 * Runs the start screen in one of two layouts, picked by app.isTablet. On a phone, a ViewPager of
 * ArticleListPageAdapter pages, one per section, keeps index in step with swipes. On a tablet, a
 * single ArticleTabletAdapter grid is switched between sections, and its first article is shown
 * apart as a headline beside the most-read list. switchToSection is the common entry point from
 * launch, from a new intent and from the side menu; it sets index, the visible section, the side
 * menu and the title. Taps on the tablet grid or headline store the row, section title and adapter
 * on app before starting ArticleActivity.
 */
package com.dalvetix.salonapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.support.AppRater;
import com.dalvetix.support.TypefaceSpan;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The start screen: one page of articles per section, swiped or chosen from the side menu (on a
 * tablet, one section's headline and grid beside the most-read list).
 */
public class MainActivity extends BaseActivity
{
    public static final String SECTION_INDEX = "com.dalvetix.salonpp.SECTION_INDEX";

    /**
     * The shown section's index in Section.sections order.
     */
    public int index = 0;

    private ArrayList<Section> sections;
    private ViewPager pager;
    private ArticleListPageAdapter pageAdapter;
    private ArticleTabletAdapter tabletAdapter;
    private View headline;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_main);
        // The sections are loaded once here, and index always refers into this list.
        sections = Section.sections(app.db);

        if (app.isTablet) {
            tabletAdapter = new ArticleTabletAdapter(this);
            GridView grid = (GridView)findViewById(R.id.grdArticles);
            grid.setAdapter(tabletAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The grid leaves out data item 0, so grid position pos is data row pos + 1;
                    // the first cell, for example, opens row 1.
                    showArticle(pos + 1);
                }
            });
            headline = findViewById(R.id.headline);
            headline.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showArticle(0);
                }
            });
            ((ListView)findViewById(R.id.lstMostRead)).setAdapter(app.mostRead);
        }
        else {
            pager = (ViewPager)findViewById(R.id.pager);
            // There is one page per section, and the page count comes from the database.
            pageAdapter = new ArticleListPageAdapter(getSupportFragmentManager(), Section.sectionCount(app.db));
            pager.setAdapter(pageAdapter);
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int pos) {
                    // Swipes update index and the title without going through switchToSection, so
                    // the side menu is left as it is.
                    index = pos;
                    showTitle();
                }
            });
        }

        // Without the extra, the first section opens.
        switchToSection(getIntent().getIntExtra(SECTION_INDEX, 0));

        // The tour opens on the first launch only; every launch counts towards the rating prompt.
        SharedPreferences prefs = getSharedPreferences("SalonPreferences", Context.MODE_PRIVATE);
        // The default is true, so a missing key counts as a first launch. commit writes the flag
        // synchronously before the tour starts.
        if (prefs.getBoolean("FirstLaunch", true)) {
            prefs.edit().putBoolean("FirstLaunch", false).commit();
            startActivity(new Intent(this, TourActivity.class));
        }
        AppRater.app_launched(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // If the intent has no section, the current index is used and the shown section stays.
        switchToSection(intent.getIntExtra(SECTION_INDEX, index));
    }

    /**
     * On a tablet: read colours brought up to date, most-read taps answered here.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // tabletAdapter is non-null only in the tablet layout, so the phone layout skips this
        // block.
        if (tabletAdapter != null) {
            // The shared most-read adapter is rebound to this activity on every resume.
            app.mostRead.setActivity(this);
            tabletAdapter.updateReadStatus();
            tabletAdapter.notifyDataSetChanged();
            // The headline is a separate view, so it is redrawn here to pick up its read colour.
            postLoadData();
        }
    }

    /**
     * Shows the section at this index and closes the side menu.
     */
    public void switchToSection(int position)
    {
        index = position;
        // On a tablet the grid is switched to the section; on a phone the pager is moved to that
        // section's page.
        if (tabletAdapter != null) tabletAdapter.setSection(sections.get(position));
        else pager.setCurrentItem(position);
        // menu is the lstMenu list from the base layout, and hiding it closes the side menu after
        // a choice is made there.
        menu.setVisibility(View.GONE);
        showTitle();
    }

    @Override
    protected void refresh()
    {
        if (tabletAdapter != null) {
            tabletAdapter.refresh();
            return;
        }
        // f.adapter is assigned only in the fragment's onCreateView, so a fragment without a view
        // is skipped.
        ArticleListFragment f = (ArticleListFragment)pageAdapter.getItem(index);
        if (f.adapter != null) f.adapter.refresh();
    }

    /**
     * On a tablet, shows data index 0 (left out of the grid) as the headline.
     */
    @Override
    public void postLoadData()
    {
        // Nothing is drawn while no articles are loaded.
        if (tabletAdapter.getArticleCount() == 0) return;
        Article a = tabletAdapter.data.get(0);
        TextView title = (TextView)headline.findViewById(R.id.txtTitle);
        title.setText(a.title);
        title.setTextColor(getResources().getColor(a.read ? R.color.cell_read_title : R.color.cell_unread_title));
        ((TextView)headline.findViewById(R.id.txtByline)).setText(Html.fromHtml(a.getByline()));
        ImageLoader.getInstance().displayImage(a.fullImage, (ImageView)headline.findViewById(R.id.imgThumbnail));
    }

    /**
     * Opens the grid's article at this data index (0, the headline) in the pager.
     */
    private void showArticle(int row)
    {
        app.articleRow = row;
        app.isArticleMostRead = false;
        // The section title is taken from the shown index, because the tablet grid only holds that
        // one section.
        app.section = sections.get(index).title;
        // The pager reads its articles from this adapter, so row indexes the same data as the
        // grid.
        app.setAdapter(tabletAdapter);
        startActivity(new Intent(this, ArticleActivity.class));
    }

    private void showTitle()
    {
        SpannableString s = new SpannableString(sections.get(index).title);
        s.setSpan(new TypefaceSpan(this, "HelveticaBold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }
}
