/*
 * Shows one section's article list. onCreateView looks up the section by position, shows its title
 * and hands the section to a new ArticleAdapter bound to the list, whose taps go to
 * ArticleListItemClickListener. The progress bar is exposed through showProgress and hideProgress.
 */
package com.dalvetix.salonapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One page of the main screen: the articles of the section at position in Section.sections order.
 */
public class ArticleListFragment extends Fragment
{
    public int position;
    public SalonApp app;
    public ArticleAdapter adapter;
    public TextView txtSection;

    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        app = (SalonApp)getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        // The section list is reloaded from the database each time the view is created, and
        // position must be a valid index into it.
        Section section = Section.sections(app.db).get(position);

        txtSection = (TextView)view.findViewById(R.id.txtSection);
        txtSection.setText(section.title);
        progress = (ProgressBar)view.findViewById(R.id.progressBar);

        // A new adapter is created for each view and replaces the public field, so callers such as
        // a refresh reach the current one.
        adapter = new ArticleAdapter(this, (BaseActivity)getActivity());
        ListView list = (ListView)view.findViewById(R.id.lstArticles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ArticleListItemClickListener(this));
        adapter.setSection(section);
        return view;
    }

    /**
     * Back from an article, titles read there take the read colour.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    public void showProgress()
    {
        // progress is only assigned in onCreateView, so showProgress and hideProgress must not be
        // called before the view exists.
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress()
    {
        progress.setVisibility(View.GONE);
    }
}
