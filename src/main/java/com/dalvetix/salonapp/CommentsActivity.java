package com.dalvetix.salonapp;

/**
 * Declared for its callers; written by its own issue.
 */
public class CommentsActivity extends BaseActivity
{
}
