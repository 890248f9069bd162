/*
 * Pages through single articles, one retained ArticleFragment per index, all reading from one list
 * adapter. That adapter is app.mostRead after a most-read tap, otherwise the app's stored adapter.
 */
package com.dalvetix.salonapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ArticlePageAdapter extends FragmentPagerAdapter
{
	ArticleFragment[] array;
	public BaseAdapter adapter;
	private int count;
	private SalonApp app;
	private ArticleActivity activity;

	public ArticlePageAdapter(FragmentManager fm, int cnt, ArticleActivity act)
	{
		super(fm);

		this.count = cnt;
		this.activity = act;
		this.array = new ArticleFragment[cnt];
		
		this.app = (SalonApp)activity.getApplication();
		
		// Follows the flag set by the click handlers, so the pager pages through the same list the
		// user tapped in.
		if (this.app.isArticleMostRead) {
			this.adapter = this.app.mostRead;
		}
		else {
			this.adapter = this.app.getAdapter(true);
		}
	}
	
	public Fragment getItem(int i) 
	{
        ArticleFragment f = array[i];
        if (f == null) {
            f = new ArticleFragment();
            f.setRetainInstance(true);
            f.position = i;
            array[i] = f;
        }
        return f;
	}

    @Override
    public Object instantiateItem(ViewGroup container, int i)
    {
        // The FragmentManager may return an existing fragment instead of calling getItem, so app,
        // activity, adapter and position are assigned again on every instantiation.
        ArticleFragment f = (ArticleFragment)super.instantiateItem(container, i);
        f.app = this.app;
        f.activity = this.activity;
        f.adapter = this.adapter;
        f.position = i;
        return f;
    }

	public int getCount()
	{
		return this.count;
	}	
}
