/*
 * Fetches one slideshow by its SLIDESHOW_ID extra and steps through its slides. current and slides
 * are shared by show, showNext and showPrevious, which the next and previous button listeners
 * call. show moves current and redraws the image, the caption and the position text. Until the
 * answer arrives, slides is empty and current is 0, so the bounds checks leave both buttons idle.
 */
package com.dalvetix.salonapp;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvetix.support.TypefaceSpan;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a slideshow of the article one slide at a time: its image, its caption, whose links open
 * BrowserActivity, and its place; next on the last slide and previous on the first stay put.
 */
public class SlideshowActivity extends BaseActivity
{
    /**
     * slides starts as an empty array rather than null, so button taps before the answer arrives
     * find no slides.
     */
    private JSONArray slides = new JSONArray();
    private int current;
    private ImageView imgSlide;
    private TextView txtPlace;
    private WebView webCaption;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_slideshow);
        imgSlide = (ImageView)findViewById(R.id.imgSlide);
        txtPlace = (TextView)findViewById(R.id.txtPlace);
        webCaption = (WebView)findViewById(R.id.webCaption);
        webCaption.setWebViewClient(new SlideshowWebViewClient(this));
        findViewById(R.id.btnPrevious).setOnClickListener(new PreviousClickListener(this));
        findViewById(R.id.btnNext).setOnClickListener(new NextClickListener(this));

        SpannableString s = new SpannableString(getIntent().getStringExtra("com.dalvetix.salonpp.ARTICLE_TITLE"));
        s.setSpan(new TypefaceSpan(this, "HelveticaBold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        showProgress();
        // A missing id extra gives 0.
        SalonFeedClient.getSlideshow(getIntent().getLongExtra("com.dalvetix.salonpp.SLIDESHOW_ID", 0), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject json)
            {
                hideProgress();
                slides = json.optJSONArray("slides");
                // The slideshow opens on the first slide.
                show(0);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError err)
            {
                hideProgress();
                Toast.makeText(app, "Failure! " + err.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showNext()
    {
        // For example, with 5 slides, index 4 is the last, and tapping next there does nothing.
        if (current < slides.length() - 1) show(current + 1);
    }

    public void showPrevious()
    {
        if (current > 0) show(current - 1);
    }

    private void show(int i)
    {
        current = i;
        JSONObject slide = slides.optJSONObject(current);
        ImageLoader.getInstance().displayImage(slide.optString("image"), imgSlide);
        // The caption is loaded with no base URL, and its link taps go to SlideshowWebViewClient.
        webCaption.loadDataWithBaseURL(null, slide.optString("caption"), "text/html", "utf-8", null);
        // The position is shown 1-based, so index 0 of 5 slides reads "1 of 5".
        txtPlace.setText((current + 1) + " of " + slides.length());
    }
}
