package com.dalvetix.salonapp;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class ArticleWebViewClient extends WebViewClient {
    final ArticleFragment fragment;

    ArticleWebViewClient(ArticleFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean result = true;
        if (url.startsWith("salon://")) {
            String s = url.replace("salon://", "");
            if (s.contentEquals("prev")) {
                fragment.activity.previous(fragment.position);
            }
            else if (s.contentEquals("next")) {
                // No step past the last article; getCount may add the load-more row.
                if (fragment.position == ((SalonAdapter)fragment.adapter).getArticleCount()-1) {
                    Toast.makeText(fragment.activity.getBaseContext(), "No more articles! Load more from the previous screen.", Toast.LENGTH_SHORT).show();
                }
                else {
                    fragment.activity.next(fragment.position);
                }
            }
            else if (s.startsWith("comments")) {
                fragment.activity.showComment(fragment.article.articleID);
            }
            else if (s.startsWith("slideshow")) {
                // A non-numeric suffix makes Long.valueOf throw NumberFormatException, which is
                // not caught here.
                long sid = Long.valueOf(s.replace("slideshow/", ""));
                fragment.activity.showSlideShow(fragment.article, sid);
            }
            else if (s.startsWith("mostread")) {
                int ndx = Integer.valueOf(s.replace("mostread/", ""));
                fragment.activity.showMostRead(ndx);
            }
            else {
                result = false;
            }
        }
        else {
            Intent intent = new Intent(fragment.activity.getBaseContext(), BrowserActivity.class);
            intent.putExtra("com.dalvetix.salonpp.WEB_LINK", url);
            // The result stays true, so the WebView does not navigate away from the article.
            fragment.startActivity(intent);
        }
        return result;
    }
}
