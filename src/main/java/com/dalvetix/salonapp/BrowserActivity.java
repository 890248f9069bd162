package com.dalvetix.salonapp;

/**
 * Declared for its callers; written by its own issue.
 */
public class BrowserActivity extends BaseActivity
{
}
