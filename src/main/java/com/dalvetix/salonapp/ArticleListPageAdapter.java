/*
 * Pages through a fixed number of article-list fragments, creating each one on first request with
 * its page index and caching it by that index.
 */
package com.dalvetix.salonapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ArticleListPageAdapter extends FragmentStatePagerAdapter
{
	Fragment[] array;
	private int count;
	
	public ArticleListPageAdapter(FragmentManager fm, int cnt)
	{
		super(fm);
		
		this.count = cnt;
		// The array length equals cnt, so getItem only accepts indexes 0 to cnt-1.
		this.array = new Fragment[cnt];
	}
	
	public Fragment getItem(int i) 
	{
        Fragment f = array[i];
        if (f == null) {
            f = new ArticleListFragment();
            ((ArticleListFragment)f).position = i;
            array[i] = f;
        }
        return f;
	}
	
	public int getCount() 
	{
		return this.count;
	}
}
