/*
 * Runs a paged article search: a typed term, or the query of an ACTION_SEARCH intent, goes to
 * SalonFeedClient.search, and each returned post becomes an Article row in SearchAdapter. The
 * header switches between a label that shows the current term and the editable query field.
 * textEntered swaps them back when a new term starts a search. searchTerm, page and searchFailed
 * are shared between the input handlers and the async callbacks, which drop answers for any older
 * term. A trailing more row asks for the next page, and a tapped row opens ArticleActivity through
 * the shared app object.
 */
package com.dalvetix.salonapp;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	private ProgressBar progressBar = null;
	private ListView lv;
	private SearchAdapter adapter;
	private Button btnSearch;
	private TextView txtQuery;
	private TextView txtSearch;
	/**
	 * The last term searched; textEntered assigns it the field's current text, and startSearch
	 * compares against it to spot stale answers.
	 */
	private String searchTerm = "";
	/**
	 * The 1-based page for the next request; the more row raises it, and a failed request lowers
	 * it again.
	 */
	private int page = 1;
	/**
	 * Set by a failed request so that pressing enter retries even with an unchanged term; it is
	 * cleared only when a page with posts arrives.
	 */
	private boolean searchFailed = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState, R.layout.activity_search);
    	
        btnSearch = (Button) findViewById(R.id.btnSearch);
        // The search button only raises the keyboard for txtQuery; the search itself starts from
        // the enter key or an IME action.
        btnSearch.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		InputMethodManager im = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        		im.showSoftInput(txtQuery, 0);
            }
        });
        
        txtQuery = (TextView) findViewById(R.id.txtQuery);
        txtQuery.setOnKeyListener(new View.OnKeyListener() { 
        	public boolean onKey(View v, int keyCode, KeyEvent event) 
        	{
        		// Consumes only the enter key-down, so key-up and all other keys keep their
        		// default handling.
        		boolean retVal = false;
        		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
        		{
        			textEntered();
        			retVal = true;
        		}
        		return retVal;
        	} 
        });
        
        txtQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the editor's default action still run after the search has
				// been started.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
        		{
					textEntered();
        		}
        		return false;
			}
		});

        txtQuery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard follows focus: it is shown when the field gains focus and hidden
				// when it loses it.
				InputMethodManager im = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus)
				{
					im.showSoftInput(txtQuery, 0);
				}
				else
				{
					im.hideSoftInputFromWindow(txtQuery.getWindowToken(), 0);
				}
			}
		});
        
        txtSearch = (TextView) findViewById(R.id.txtSearch);
        txtSearch.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Swaps the term label for the editable field: the label collapses to zero width
        		// and weight, and the field takes all spare width at 40dp tall (e.g. 80px at
        		// density 2.0) with 5dp side margins.
        		float scale = getResources().getDisplayMetrics().density;
        		txtSearch.setVisibility(View.INVISIBLE);
        		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 40, 0.0f);
        		txtSearch.setLayoutParams(param);
        		
        		param = new LinearLayout.LayoutParams(0, (int) (40 * scale), 1.0f);
        		param.setMargins((int) (5 * scale), 0, (int) (5 * scale), 0);
        		txtQuery.setLayoutParams(param);
        		txtQuery.setVisibility(View.VISIBLE);
        		txtQuery.requestFocus();
            }
        });
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        lv = (ListView) findViewById(R.id.lstSearch);
        adapter = new SearchAdapter((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        adapter.context = this;
		adapter.setMoreHandler(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves to the next page; the error callback subtracts one again if this request
				// fails.
				page += 1;
				startSearch();
			}
		});
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
				// getCount adds one footer row after the results, e.g. 10 results give positions
				// 0-9 plus the more row at 10, so a tap on the footer opens nothing.
				if (position != adapter.getResultCount())
				{
					Intent to = new Intent(parent.getContext(), ArticleActivity.class);
					app.articleRow = position;
					app.isArticleMostRead = false;
					startActivity(to);
				}			
			}
		});
        
        Intent intent = getIntent();
        // A search launched by the system starts at page 1 with the intent's query, without the
        // header swap that textEntered does.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchTerm = intent.getStringExtra(SearchManager.QUERY);
            startSearch();
        }
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Hands this adapter to app on every resume; item clicks pass only the row index through
		// app.
		app.setAdapter(adapter);
	}
    
    private void textEntered()
    {
    	String txt = txtQuery.getText().toString();
    	// Searches only when the text differs from the last term or the last request failed, so
    	// pressing enter twice on the same term fetches once.
    	if (searchFailed || txt.compareTo(searchTerm) != 0)
    	{
    		// Starts over: old results are dropped and page restarts at 1. The label then shows
    		// the term and the field collapses, reversing the swap done when the label was tapped.
    		adapter.clear();
    		searchTerm = txt;
    		page = 1;
    		txtSearch.setText(searchTerm);
    		float scale = getResources().getDisplayMetrics().density;
    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, (int) (40 * scale), 0.0f);
    		txtQuery.setLayoutParams(param);
    		txtQuery.setVisibility(View.INVISIBLE);
    		
    		param = new LinearLayout.LayoutParams(0, (int) (40 * scale), 1.0f);
    		param.setMargins((int) (10 * scale), 0, (int) (10 * scale), 0);
    		txtSearch.setLayoutParams(param);
    		txtSearch.setVisibility(View.VISIBLE);
    		
    		startSearch();
    	}
    }
    
    /**
     * Fetches the current page for searchTerm and appends its posts; results accumulate across
     * pages until textEntered clears them. An answer that comes after a new search was entered
     * is dropped.
     */
    private void startSearch()
    {
    	// textEntered sets a new String for each new search, so the same object means the same search.
    	final String term = searchTerm;
    	progressBar.setVisibility(View.VISIBLE);
    	SalonFeedClient.search(searchTerm, page, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// A stale answer also leaves the progress bar alone, since the bar now belongs to
				// the newer request.
				if (term != searchTerm) return;
				progressBar.setVisibility(View.INVISIBLE);
				try {
					// A response without a posts array throws JSONException, which is only
					// printed; rows already added stay.
					JSONArray arr = (JSONArray) json.get("posts");
					if (arr.length() > 0)
					{
						// Each post is appended in order, so page 2 lands under page 1; posttype
						// is read only for the debug log.
						int cnt = arr.length();
						for (int i = 0; i < cnt; i++)
						{
							JSONObject obj = arr.getJSONObject(i);
							Article a = new Article(obj);
							adapter.addItem(a);
							
							String buf = obj.getString("posttype");
							if (buf.compareTo("video") == 0)
							{
								Log.d("ARTICLE", "Video - " + a.title);
							}
							else if (buf.compareTo("slide_show") == 0)
							{
								Log.d("ARTICLE", "Slideshow - " + a.title);
							}
						}
						searchFailed = false;
					}
					else
					{
						// An empty page shows a toast and leaves searchFailed unchanged; the list
						// keeps any earlier pages.
						Toast.makeText(getBaseContext(), "No search results found for that search term. Please try a different term.", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err)
			{
				if (term != searchTerm) return;
				progressBar.setVisibility(View.INVISIBLE);
				// Makes the next enter press retry even if the term is unchanged; page is rolled
				// back, so a failed "more" asks for the same page again.
				searchFailed = true;
				// For a failed first page this leaves page at 0. The list is still empty, so no
				// more row appears, and a retry through textEntered sets page back to 1.
				page -= 1;
				Toast.makeText(getBaseContext(), "Failed getting search results!", Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    /**
     * Caches a result row's child views in the cell tag, so recycled cells skip findViewById.
     */
    static class ArticleHolder
    {
    	ImageView imgThumbnail;
    	TextView txtTitle;
    	TextView txtByline;
    }
    
	/**
	 * Adds a footer to SalonAdapter's data list: when there are results, one extra last row holds
	 * the more button that loads the next page.
	 */
	private class SearchAdapter extends SalonAdapter
	{
		private LayoutInflater inflater;
    	private ImageLoader imgLoader = ImageLoader.getInstance();
    	private View.OnClickListener moreHandler;
    	public Context context;
    	
		public SearchAdapter(LayoutInflater inf)
		{
			this.inflater = inf;
		}
		
		public void addItem(Article article)
    	{
    		data.add(article);
    		notifyDataSetChanged();
    	}
		
		public void clear()
		{
			data.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getViewTypeCount() {
			// There are two view types, so ListView recycles article cells and the footer
			// separately; getView relies on this when it casts the tag.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			int type = 0;
			if (position == data.size())
			{
				type = 1;
			}
			
			return type;
		}
		
		@Override
		public int getCount()
		{
			// Empty results give 0 rows, so no footer appears before the first page arrives.
			int cnt = data.size();
			if (cnt > 0)
			{
				cnt += 1;
			}
			
			return cnt;
		}

		@Override
		public Object getItem(int position)
		{
			// The footer position has no article, so it returns null here and id 0 below.
			if (position >= data.size())
				return null;
			else
				return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			if (position >= data.size())
				return 0;
			else
				return position;
		}

		@Override
		public View getView(int position, View cell, ViewGroup parent)
		{
			ArticleHolder holder = null;
			if (cell == null)
			{
				// The footer cell gets no holder and no tag, so it is never bound to an article.
				// Its button calls moreHandler, which onCreate sets before the list is attached.
				if (position == data.size())
				{
					cell = inflater.inflate(R.layout.article_load_row, null);
					Button btn = (Button) cell.findViewById(R.id.btnMore);
					btn.setOnClickListener(moreHandler);
					// Typefaces load from context's assets each time a cell is created; onCreate
					// sets context right after constructing the adapter.
					Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaItalic.ttf");
					btn.setTypeface(tf);
				}
				else
				{
					cell = inflater.inflate(R.layout.article_list_row, null);
					holder = new ArticleHolder();
					holder.imgThumbnail = (ImageView)cell.findViewById(R.id.imgThumbnail);
					holder.txtTitle = (TextView)cell.findViewById(R.id.txtTitle);
					holder.txtByline = (TextView)cell.findViewById(R.id.txtByline);
					
					Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Georgia.ttf");
		            holder.txtTitle.setTypeface(tf);
		            
		            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.ttf");
		            holder.txtByline.setTypeface(tf);
		            
					cell.setTag(holder);
				}
			}
			else
			{
				// A recycled cell keeps its type, so a footer cell comes back with a null tag and
				// stays unbound.
				holder = (ArticleHolder) cell.getTag();
			}
			
			if (holder != null)
			{
				Article article = (Article) this.getItem(position);
			
				holder.txtTitle.setText(article.title);
				String buf = article.getByline();
				// Appends the category with its first letter upper-cased, e.g. "news" gives
				// "byline | News"; an empty category adds nothing. The result is parsed as HTML.
				if (article.category.length() > 0)
				{
					buf += " | " + String.valueOf(article.category.charAt(0)).toUpperCase() + article.category.substring(1);
				}
				holder.txtByline.setText(Html.fromHtml(buf));
				
				String url;
				// The first row shows the full image; every other row shows the thumbnail.
				if (position == 0)
				{
					url = article.fullImage;
				}
				else
				{
					url = article.thumbnail;
				}
				
				// The loading drawable covers the recycled cell's old picture until ImageLoader
				// fills in the new one.
				holder.imgThumbnail.setImageResource(R.drawable.loading);
				imgLoader.displayImage(url, holder.imgThumbnail);
			}
			return cell;
		}
		
		/**
		 * Counts only articles, without the footer row.
		 */
		public int getResultCount()
		{
			return data.size();
		}

		public void setMoreHandler(View.OnClickListener l)
		{
			moreHandler = l;
		}
	}
}
