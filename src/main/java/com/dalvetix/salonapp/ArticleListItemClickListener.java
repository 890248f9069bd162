/*
 * Opens ArticleActivity for a tapped list row by recording the row, section title and adapter on
 * the shared app object.
 */
package com.dalvetix.salonapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ArticleListItemClickListener implements AdapterView.OnItemClickListener {
    final ArticleListFragment fragment;

    ArticleListItemClickListener(ArticleListFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
    {
        // A tap on the row at index getArticleCount()+1 opens nothing.
        if (position != fragment.adapter.getArticleCount()+1) {
            fragment.app.articleRow = position;
            fragment.app.isArticleMostRead = false;
            fragment.app.section = fragment.txtSection.getText().toString();
            fragment.app.setAdapter(fragment.adapter);

            Intent intent = new Intent(fragment.app, ArticleActivity.class);
            fragment.startActivity(intent);
        }
    }
}
