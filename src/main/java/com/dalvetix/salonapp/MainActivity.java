package com.dalvetix.salonapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.dalvetix.support.AppRater;
import com.dalvetix.support.TypefaceSpan;

import java.util.ArrayList;

/**
 * The start screen: one page of articles per section, swiped or chosen from the side menu.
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

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_main);
        sections = Section.sections(app.db);

        pager = (ViewPager)findViewById(R.id.pager);
        pageAdapter = new ArticleListPageAdapter(getSupportFragmentManager(), Section.sectionCount(app.db));
        pager.setAdapter(pageAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                index = pos;
                showTitle();
            }
        });

        switchToSection(getIntent().getIntExtra(SECTION_INDEX, 0));

        // The tour opens on the first launch only; every launch counts towards the rating prompt.
        SharedPreferences prefs = getSharedPreferences("SalonPreferences", Context.MODE_PRIVATE);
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
        switchToSection(intent.getIntExtra(SECTION_INDEX, index));
    }

    /**
     * Shows the section at this index and closes the side menu.
     */
    public void switchToSection(int position)
    {
        index = position;
        pager.setCurrentItem(position);
        menu.setVisibility(View.GONE);
        showTitle();
    }

    @Override
    protected void refresh()
    {
        ArticleListFragment f = (ArticleListFragment)pageAdapter.getItem(index);
        if (f.adapter != null) f.adapter.refresh();
    }

    private void showTitle()
    {
        SpannableString s = new SpannableString(sections.get(index).title);
        s.setSpan(new TypefaceSpan(this, "HelveticaBold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }
}
