/*
 * Builds one article page for the pager. onCreateView takes the article at position from the
 * adapter and either renders it at once or, if it is not downloaded yet, asks SalonFeedClient for
 * it and renders when the answer or an error arrives. show assembles the whole page as one HTML
 * string and loads it into a WebView whose link taps go to ArticleWebViewClient. markRead is
 * shared between the visibility callback and show, so whichever of the two runs second finds both
 * the flag and the article set and marks the article read. app, activity, adapter and position
 * must be set before the view is created.
 */
package com.dalvetix.salonapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * One page of the article pager: the adapter's article at position, in a WebView whose salon://
 * links ArticleWebViewClient answers. Content not downloaded yet is fetched and saved first.
 */
public class ArticleFragment extends Fragment
{
    /**
     * Set once the page is shown; the article is then marked read.
     */
    public boolean markRead;
    public Article article;
    public SalonApp app;
    public ArticleActivity activity;
    public BaseAdapter adapter;
    public int position;

    private WebView web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The WebView is built from activity, which must already be set at this point.
        web = new WebView(activity);
        web.setWebViewClient(new ArticleWebViewClient(this));
        article = (Article)adapter.getItem(position);
        // A downloaded article renders synchronously. Any other article renders from the network
        // callback, so show can run after onCreateView has already returned the still-empty
        // WebView.
        if (article.downloaded) {
            show();
        }
        else {
            SalonFeedClient.getArticle(article.articleID,
                    new Response.Listener<JSONObject>()
                    {
                        public void onResponse(JSONObject json)
                        {
                            article.setContent(json);
                            show();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        public void onErrorResponse(VolleyError err)
                        {
                            // On failure the page is still rendered from whatever fields the
                            // article already holds, and the error is then toasted.
                            show();
                            Toast.makeText(app, "Failure! " + err.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        return web;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is only ever set and never cleared, so once the page has been visible it counts
        // as read even after the user swipes away.
        if (isVisibleToUser) markRead = true;
        // article may still be null here if the hint arrives before onCreateView, in which case
        // nothing is marked. show repeats this check once the article is known.
        checkRead();
    }

    private void checkRead()
    {
        if (markRead && article != null) article.markRead();
    }

    /**
     * The page in the fonts that SalonApp copied to the files directory, with the previous, next
     * and comments links and the most-read list under the article.
     */
    private void show()
    {
        StringBuilder html = new StringBuilder("<html><head><style>");
        html.append("@font-face{font-family:Georgia;src:url('Georgia.ttf')}");
        html.append("@font-face{font-family:Helvetica;src:url('Helvetica.ttf')}");
        html.append("@font-face{font-family:HelveticaBold;src:url('HelveticaBold.ttf')}");
        // The font size is fontBase plus textZoom; for example, fontBase 12 with textZoom 5 gives
        // 17pt.
        html.append("body{font-family:Georgia;font-size:").append(app.fontBase + app.textZoom).append("pt}");
        html.append("h1,h2{font-family:HelveticaBold}.byline,.deck{font-family:Helvetica}</style></head><body>");
        String img = article.getImageURL();
        // An empty image URL leaves the picture out of the page.
        if (img.length() > 0) html.append("<img src='").append(img).append("' width='100%'/>");
        // The title and deck are HTML-escaped. The byline and the content are appended as they
        // are, as markup.
        html.append("<h1>").append(TextUtils.htmlEncode(article.title)).append("</h1>");
        html.append("<div class='byline'>").append(article.getByline()).append("</div>");
        html.append("<p class='deck'>").append(TextUtils.htmlEncode(article.deck)).append("</p>");
        html.append(article.content);
        html.append("<p><a href='salon://prev'>Previous</a> | <a href='salon://comments'>Comments</a> | <a href='salon://next'>Next</a></p>");
        html.append("<h2>Most Read</h2><ol>");
        for (int i = 0; i < app.mostRead.getArticleCount(); i++) {
            Article a = (Article)app.mostRead.getItem(i);
            html.append("<li><a href='salon://mostread/").append(i).append("'>").append(TextUtils.htmlEncode(a.title)).append("</a></li>");
        }
        html.append("</ol></body></html>");
        // The files directory is the base URL, so the relative font file names in the @font-face
        // rules resolve to the copies there.
        web.loadDataWithBaseURL("file://" + app.getFilesDir().getAbsolutePath() + "/", html.toString(), "text/html", "utf-8", null);
        // This covers the case where the page became visible before its content arrived.
        checkRead();
    }
}
