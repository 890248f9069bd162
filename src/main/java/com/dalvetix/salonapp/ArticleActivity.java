package com.dalvetix.salonapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.dalvetix.support.TypefaceSpan;

/**
 * Pages through the articles of the current section, or of the most-read list when
 * app.isArticleMostRead is set.
 */
public class ArticleActivity extends BaseActivity {
	private int position;
	private ViewPager pager;
	private ArticlePageAdapter pageAdapter;
	private TextView txtTitle;
	private boolean startingNewInstance = false;
    public ListView lstMostRead;
	
	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_article);
        // app.articleRow is the page to open. onPause writes it back so the activity reopens on
        // the same article.
        position = app.articleRow;
        SalonAdapter ad;
        if (app.isArticleMostRead) {
            ad = app.mostRead;
        } else {
            ad = app.getAdapter(true);
        }
        int cnt = 0;
        // A null adapter gives an empty pager rather than a crash.
        if (ad != null) cnt = ad.getArticleCount();
		pageAdapter = new ArticlePageAdapter(getSupportFragmentManager(), cnt, this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pageAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Set as this page position so that if user leaves in a crazy way, we can reopen at this page
                position = pos;
                // getItem comes from the adapter, so whether this fragment is the one shown
                // depends on ArticlePageAdapter.
                ArticleFragment f = (ArticleFragment) pageAdapter.getItem(position);
                if (f != null) {
                    // Set that the fragment should check to see if we should mark it read
                    f.markRead = true;
                }
            }
        });
        // The most-read list exists only in some layouts, so everything that uses it checks for
        // null.
        lstMostRead = (ListView) findViewById(R.id.lstMostRead);
        if (lstMostRead != null) {
            // Set up the most read listview
            lstMostRead.setAdapter(app.mostRead);
            // Set the font
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaBold.ttf");
            txtTitle.setTypeface(tf);
        }
        String buf = "SALON";
        if (app.section != null) buf = app.section;
        SpannableString s = new SpannableString(buf);
        s.setSpan(new TypefaceSpan(this, "HelveticaBold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Update the action bar title with the TypefaceSpan instance
        getSupportActionBar().setTitle(s);
        // Open the pager at the right row
        pager.setCurrentItem(position);
	}

    @Override
    public void onStart() {
        super.onStart();
        // This is the minimum for Google Analytics to work
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
     }

    @Override
    protected void onPause() {
        super.onPause();
        // When a new instance was started for most read, it has already set app.articleRow, so
        // this activity must not overwrite it.
        if (!startingNewInstance) app.articleRow = position;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Back from a most-read instance started here, the shared row, list and title are this
        // activity's again.
        startingNewInstance = false;
        app.isArticleMostRead = pageAdapter.adapter == app.mostRead;
        app.section = getSupportActionBar().getTitle().toString();
        // Register the activity with the adapter
        if (lstMostRead != null) app.mostRead.setActivity(this);
    }


    // Some more lines Google Analytics wants in the main code here
    @Override
     public void onStop() {
         super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
     }

	// Adds the share button
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.action_share).setVisible(true);
		menu.findItem(R.id.action_comm).setVisible(true);
		menu.findItem(R.id.action_refresh).setVisible(false);
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = super.onOptionsItemSelected(item);
		if (!res) {
			if (item.getItemId() == R.id.action_share) {
				share();
				res = true;
            } else if (item.getItemId() == R.id.action_comm) {
                comments();
                res = true;
			}
		}
		return res;
	}

    @Override
    public void selectedItem (int index)
     {
         // A selection from the most-read list switches to most read
         app.articleRow = index;
         // Set before the new activity starts so its onCreate picks the most-read adapter.
         app.isArticleMostRead = true;
         // Test to see if we're still on most read
         if (pageAdapter.adapter == app.mostRead) {
             // Stay here and reset the position
             position = app.articleRow;
             pager.setCurrentItem(position);
             // Update the action bar title with the TypefaceSpan instance
             SpannableString s = new SpannableString("MOST READ");
             s.setSpan(new TypefaceSpan(this, "HelveticaBold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             getSupportActionBar().setTitle(s);
         }
         else {
             app.section = "MOST READ";
             startingNewInstance = true;
             // Call an instance of ArticleActivity
             Intent intent = new Intent(app, ArticleActivity.class);
             startActivity(intent);
         }
     }

    
	// Navigation button click to go to previous article
	public void previous(int from) {
        // Going back from the first article closes the activity.
        if (from == 0) finish(); else pager.setCurrentItem(from - 1);
        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("PreviousButton").setLabel("PreviousButton").build());
    }

	// Navigation button click to go to next article
	public void next(int from) {
        // No upper bound check here. The pager clamps the position to its page count.
        pager.setCurrentItem(from + 1);
        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("NextButton").setLabel("NextButton").build());
    }

    public void showComment(long aid) {
         Intent intent = new Intent(getBaseContext(), CommentsActivity.class);
         // The extra key is spelled "salonpp". The receiving activity must read exactly this
         // string.
         intent.putExtra("com.dalvetix.salonpp.ARTICLE_ID", aid);
         intent.putExtra("com.dalvetix.salonpp.COMMENT_ID", 0);
         startActivity(intent);
         // Google Analytics tracking
         tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("ViewComments").setLabel("ViewComments").build());
    }

    public void showSlideShow (Article a, long sid) {
        Intent intent = new Intent(getBaseContext(), SlideshowActivity.class);
        intent.putExtra("com.dalvetix.salonpp.ARTICLE_ID", a.articleID);
        intent.putExtra("com.dalvetix.salonpp.ARTICLE_TITLE", a.title);
        intent.putExtra("com.dalvetix.salonpp.SLIDESHOW_ID", sid);
        startActivity(intent);
        // Google Analytics tracking
        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("ViewSlideShow").setLabel("ViewSlideShow").build());
     }

    public void showMostRead(int ndx) {
        app.articleRow = ndx;
        app.isArticleMostRead = true;
        app.section = "MOST READ";
        // Stops onPause from overwriting the row set here.
        startingNewInstance = true;
        // Call an instance of ArticleActivity
        Intent intent = new Intent(app, ArticleActivity.class);
        startActivity(intent);
    }

    // Display comments
    private void comments() {
        ArticleFragment f = (ArticleFragment) pageAdapter.getItem(position);
        if ((f != null) && (f.article != null)) {
            Article article = f.article;
            Intent i = new Intent(getBaseContext(), CommentsActivity.class);
            i.putExtra("com.dalvetix.salonpp.ARTICLE_ID", article.articleID);
            i.putExtra("com.dalvetix.salonpp.COMMENT_ID", 0);
            startActivity(i);
            // Google Analytics tracking
            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("ViewComments").setLabel("ViewComments").build());
        }
    }

	// Share button click
	private void share() {
        ArticleFragment f = (ArticleFragment) pageAdapter.getItem(position);
        if ((f != null) && (f.article != null)) {
            Article article = f.article;
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // EXTRA_HTML_TEXT exists only from Jelly Bean on. Older versions get just the plain
            // text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                String html = "<html><body>" + article.title + " <a href='" + article.url + "'>" + article.url + "</a>" +
                        "<hr />Follow Daybook: <a href='http://facebook.com/daybook'>Facebook</a> | <a href='https://twitter.com/daybook'>Twitter</a> | <a href='https://plus.google.com/u/0/000000000000000000000/posts'>G+</a><br />" +
                        "Download the Daybook mobile apps: <a href='https://itunes.apple.com/us/app/daybook/id000000000?mt=8'>iTunes</a> |" +
                        "<a href='https://play.google.com/store/apps/details?id=com.example.daybook'>Android</a></body></html>";
                intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
            }
            String txt = article.title + " " + article.url + " via @Daybook";
            intent.putExtra(Intent.EXTRA_TEXT, txt);
            String subj = "Recommended read from daybook.example: " + article.title;
            intent.putExtra(Intent.EXTRA_SUBJECT, subj);
            // The type is plain text even when HTML is attached, so more share targets accept the
            // intent.
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "Share via"));
            // Google Analytics tracking
            tracker.send(new HitBuilders.EventBuilder().setCategory("article").setAction("ShareArticle").setLabel(article.title).build());
        }
    }

}
