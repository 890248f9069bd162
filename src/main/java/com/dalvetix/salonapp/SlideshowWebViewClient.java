/*
 * Sends each non-empty link loaded in the slideshow's WebView to BrowserActivity, passing the URL
 * in an extra.
 */
package com.dalvetix.salonapp;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SlideshowWebViewClient extends WebViewClient {
	final SlideshowActivity slideshow;
	
	SlideshowWebViewClient( final SlideshowActivity slideshow )
	{
		this.slideshow = slideshow;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
		boolean retVal = false;
		
        // An empty URL returns false, so the WebView loads it itself.
        if (url.length() > 0)
        {
        	Intent to = new Intent(slideshow.getBaseContext() , BrowserActivity.class);
        	to.putExtra("com.dalvetix.salonpp.WEB_LINK", url);
        	
        	slideshow.startActivity(to);
        	retVal = true;	// the link opens in BrowserActivity instead of this WebView
        }
        
        return retVal;
    }
}
