package com.dalvetix.salonapp;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

/**
 * One page of the article pager (filled in by the reading issue).
 */
public class ArticleFragment extends Fragment
{
    public boolean markRead;
    public Article article;
    public SalonApp app;
    public ArticleActivity activity;
    public BaseAdapter adapter;
    public int position;
}
