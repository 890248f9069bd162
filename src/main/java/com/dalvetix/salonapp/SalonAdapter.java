package com.dalvetix.salonapp;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters whose rows are articles; the article pager pages through data.
 */
public abstract class SalonAdapter extends BaseAdapter
{
    /**
     * A data index can differ from a list position where getCount adds extra rows.
     */
    protected ArrayList<Article> data = new ArrayList<Article>();

    /**
     * The articles held, without the extra rows (load more, ribbon) that getCount may add.
     */
    public int getArticleCount()
    {
        return data.size();
    }
}
