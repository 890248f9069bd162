package com.dalvetix.salonapp;

/**
 * Declared for its callers; written by its own issue.
 */
public class SlideshowActivity extends BaseActivity
{
    public void showNext()
    {
    }

    public void showPrevious()
    {
    }
}
