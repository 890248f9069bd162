/*
 * Builds the side navigation list from the sections stored in the database and routes taps on it.
 * The constructor loads the sections through DBHandler, wraps each one as a MenuItem, stores the
 * last row index as both socialPos and the activity's lastItem, and then attaches itself and its
 * click listener to the ListView. A tap on the socialPos row opens BrowserActivity on a fixed
 * page. A tap on a lower row switches sections in MainActivity or asks any other activity for an
 * article list. Both kinds of handled tap are reported to the analytics tracker.
 */
package com.dalvetix.salonapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvetix.support.DBHandler;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	public int menuPosition = 0;
	
	private BaseActivity activity;
	private ListView menu;
	private List<Object> mItems;
	private Tracker tracker;
	public int socialPos;

	private DBHandler dbh;

	//INTERFACE
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Recorded for every tap, including rows past socialPos, which otherwise do nothing.
			menuPosition = position;
			if(position == socialPos) {
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra("com.dalvetix.salonpp.WEB_LINK", "https://www.rebelmouse.com/NewsDesk/?embedded=1&cols=2&skip=about-site,following,also-on-rm,share-frontpage");
				activity.startActivity(intent);
				//TRACKING
				tracker.send(new HitBuilders.EventBuilder().setCategory("menu").setAction("Section").setLabel("Social").build());
			} else if(position < socialPos) {
				// Exact class comparison, so a subclass of MainActivity takes the articleList
				// branch.
				if(activity.getClass().equals(MainActivity.class)) {
					MainActivity act = (MainActivity)activity;
					act.index = position;
					act.switchToSection(position);
				} else {
					activity.articleList(position);
				}
				// The cast holds because the constructor fills mItems only with MenuItem objects.
				MenuItem it = (MenuItem)mItems.get(position);
				tracker.send(new HitBuilders.EventBuilder().setCategory("menu").setAction("Section").setLabel(it.title).build());
			}
		}
		
	};
		
	//CONSTRUCTOR
	MenuAdapter(BaseActivity act, ListView m) {
		activity = act;
		menu = m;
		SalonApp app = (SalonApp)act.getApplicationContext();
		tracker = app.tracker;
		dbh = app.db;
		
		ArrayList<Section> lst = Section.sections(dbh);
		mItems = new ArrayList<>();
		// i starts at 1 and grows once per section, so i - 2 is the last index: with 5 sections, i
		// ends at 6 and socialPos is 4, which makes the final row the social entry. With no
		// sections, socialPos is -1 and no tap matches it.
		int i = 1;
		for(Section s : lst) {
			mItems.add(new MenuItem(s));
			i++;
		}
		activity.lastItem = i - 2;
		socialPos = i - 2;
		// A null ListView leaves the adapter built but not attached.
		if(menu != null) {
			menu.setAdapter(this);
			menu.setOnItemClickListener(clickListener);
		}
	}
	
	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
  	return 1;
	}

	/**
	 * Rows are enabled only when they hold a MenuItem, which is every row the constructor creates.
	 */
	public boolean isEnabled(int position) {
		return getItem(position) instanceof MenuItem;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * The font is loaded from assets and applied only when a row is first inflated; a recycled row
	 * keeps the typeface it was given and only has its text replaced.
	 */
	public View getView(int position, View v, ViewGroup parent) {
	  MenuItem item = (MenuItem)getItem(position);
	  TextView tv = null;
	  if(v == null) {
	  	v = activity.getLayoutInflater().inflate(R.layout.menu_row_item, parent, false);
  		Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/GeorgiaItalic.ttf");
  		tv = (TextView)v.findViewById(R.id.txtTitle);
  		if((tf != null) && (tv != null)) {
  			tv.setTypeface(tf);
  		}
	  }
	  if(tv == null) {
	  	tv = (TextView)v.findViewById(R.id.txtTitle);
	  }
  	tv.setText(item.title);
		return v;
	}

}
