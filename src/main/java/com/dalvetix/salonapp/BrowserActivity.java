package com.dalvetix.salonapp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the page that the WEB_LINK extra names; its links stay inside it.
 */
public class BrowserActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_browser);
        WebView web = (WebView)findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links in this WebView instead of handing them to
        // another app.
        web.setWebViewClient(new WebViewClient());
        // The key must match the one the sender puts.
        web.loadUrl(getIntent().getStringExtra("com.dalvetix.salonpp.WEB_LINK"));
    }
}
