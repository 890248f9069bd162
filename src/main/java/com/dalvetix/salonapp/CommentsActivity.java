/*
 * Lists comments fetched from SalonFeedClient in one of two modes chosen by the COMMENT_ID extra.
 * A value of zero means article mode, which also fetches the comment count and pages through the
 * comments; any other value means thread mode, a single request for that comment and its replies.
 * load sends the request for the current page, and its answer appends rows, advances page and
 * decides whether CommentAdapter shows a trailing null "more" row, whose button calls load again.
 * Tapping a comment that has replies starts another instance with the same intent plus that
 * comment's id. The count, page and thread requests all share the failed listener.
 */
package com.dalvetix.salonapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article's comments a page at a time under their count; with a COMMENT_ID, that comment's
 * thread: the comment, then its replies.
 */
public class CommentsActivity extends BaseActivity
{
    private long articleID;
    private int commentID;
    // Advances only when a page arrives, so a failed "more" retries it
    private int page = 1;
    private CommentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_comments);
        // A missing extra gives 0.
        articleID = getIntent().getLongExtra("com.dalvetix.salonpp.ARTICLE_ID", 0);
        // An int, as ArticleActivity puts it
        commentID = getIntent().getIntExtra("com.dalvetix.salonpp.COMMENT_ID", 0);
        adapter = new CommentAdapter();
        ListView lv = (ListView) findViewById(R.id.lstComments);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
            {
                JSONObject c = adapter.getItem(position);
                // A thread's own comment, its first row, opens nothing.
                if (c != null && c.optInt("replies") > 0 && c.optInt("id") != commentID) {
                    // The current intent is copied so that the article id carries over and only
                    // the comment id changes.
                    startActivity(new Intent(getIntent()).putExtra("com.dalvetix.salonpp.COMMENT_ID", c.optInt("id")));
                }
            }
        });

        // Only article mode shows a count; in thread mode txtCount keeps its layout text.
        if (commentID == 0) {
            SalonFeedClient.getCommentCount(articleID, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject json)
                {
                    ((TextView) findViewById(R.id.txtCount)).setText(json.optInt("count") + " Comments");
                }
            }, failed);
        }
        load();
    }

    /**
     * The progress bar is hidden here, and canLoadMore is left unchanged, so after a failed page
     * the more row is still there to retry it.
     */
    private Response.ErrorListener failed = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError err)
        {
            hideProgress();
            Toast.makeText(getBaseContext(), "Failed getting comments!", Toast.LENGTH_SHORT).show();
        }
    };

    private void load()
    {
        showProgress();
        Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject json)
            {
                hideProgress();
                JSONArray arr = json.optJSONArray("comments");
                for (int i = 0; i < arr.length(); i++) {
                    adapter.add(arr.optJSONObject(i));
                }
                page += 1;
                // Pages hold 10 comments, so a shorter page is the last.
                adapter.canLoadMore = commentID == 0 && arr.length() == 10;
                adapter.notifyDataSetChanged();
            }
        };
        if (commentID == 0) {
            SalonFeedClient.getComments(articleID, page, resp, failed);
        }
        else {
            // Thread mode fetches everything in one request, so canLoadMore stays false and no
            // more row appears.
            SalonFeedClient.getCommentThread(commentID, articleID, resp, failed);
        }
    }

    /**
     * Lists the comments plus, while more pages may follow, a "more" row after them.
     */
    private class CommentAdapter extends ArrayAdapter<JSONObject>
    {
        /**
         * When true, one extra row follows the comments, and that row's item is null.
         */
        boolean canLoadMore;

        CommentAdapter()
        {
            super(CommentsActivity.this, 0);
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            // A null item marks the more row, which has its own view type. Recycling therefore
            // never hands a comment cell to the more row or the other way round.
            return getItem(position) == null ? 1 : 0;
        }

        @Override
        public int getCount()
        {
            // For example, 10 comments with more pages possible give 11 rows.
            return super.getCount() + (canLoadMore ? 1 : 0);
        }

        @Override
        public JSONObject getItem(int position)
        {
            // Positions past the last comment give null instead of going out of range.
            return position < super.getCount() ? super.getItem(position) : null;
        }

        @Override
        public View getView(int position, View cell, ViewGroup parent)
        {
            JSONObject c = getItem(position);
            if (cell == null) {
                // A recycled cell already has the layout of its view type, so the layout is chosen
                // only for a new cell.
                cell = getLayoutInflater().inflate(c == null ? R.layout.article_load_row : R.layout.comment_row, parent, false);
            }
            if (c == null) {
                // The listener is set on every bind, replacing any earlier one on a recycled cell.
                cell.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        load();
                    }
                });
            }
            else {
                ((TextView) cell.findViewById(R.id.txtByline)).setText(c.optString("author") + " | " + c.optString("date") + " | Replies: " + c.optInt("replies"));
                ((TextView) cell.findViewById(R.id.txtContent)).setText(Html.fromHtml(c.optString("content")));
            }
            return cell;
        }
    }
}
