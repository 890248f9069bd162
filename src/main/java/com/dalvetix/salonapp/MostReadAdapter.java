/*
 * Shows the most-read articles with a single row layout, using the data, inflater, context, image
 * loader and activity inherited from ArticleAdapter. getView builds or recycles a holder for the
 * thumbnail, title and byline views. It colours the title by read state, loads the full image for
 * the first row and thumbnails for the rest, and forwards row taps to the activity's selectedItem.
 */
package com.dalvetix.salonapp;

import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MostReadAdapter extends ArticleAdapter {

	public MostReadAdapter(SalonApp app) {
		super(app);
	}

	public int getViewTypeCount() {
	  	return 1;
	}

	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	/**
	 * Positions past the end are clamped to the last article: with 3 articles, position 5 returns
	 * data.get(2). An empty list gives null, and negative positions are not clamped.
	 */
	public Object getItem(int position) {
		if(position >= data.size()) {
			if(data.size() == 0) {
				return null;
			} else {
				position = data.size()-1;
				return data.get(position);
			}
		} else {
			return data.get(position);
		}
	}
	
	@Override
	public View getView(final int position, View cell, ViewGroup parent) {
	  ArticleHolder holder = null;
	  if(cell == null) {
  		cell = inflater.inflate(R.layout.mostread_row, null);
      holder = new ArticleHolder();
	    holder.imgThumbnail = (ImageView)cell.findViewById(R.id.imgThumbnail);
  		holder.txtTitle = (TextView)cell.findViewById(R.id.txtTitle);
	    holder.txtByline = (TextView)cell.findViewById(R.id.txtByline);

  		// Fonts are loaded and set only for newly inflated cells; recycled cells keep theirs
  		// through the holder's views.
  		Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/Georgia.ttf");
  		holder.txtTitle.setTypeface(tf);
  		tf = Typeface.createFromAsset(context.getAssets(),"fonts/Helvetica.ttf");
  		holder.txtByline.setTypeface(tf);

      cell.setTag(holder);
	  } else {
	  	holder = (ArticleHolder)cell.getTag();
	  }
	  
	  if(holder != null) {
		  Article article = data.get(position);
		  if(article != null) {
				holder.txtTitle.setText(article.title);
				if(article.read) {
					holder.txtTitle.setTextColor(context.getResources().getColor(R.color.cell_read_title));
		  	} else {
		  		holder.txtTitle.setTextColor(context.getResources().getColor(R.color.cell_unread_title));
		  	}
				holder.txtByline.setText(Html.fromHtml(article.getByline()));
			  String url;
			  // The top row shows the article's full image and every later row its thumbnail.
			  if(position == 0) {
			  	url = article.fullImage;
			  } else {
			  	url = article.thumbnail;
			  }
			  imgLoader.displayImage(url,holder.imgThumbnail);
		  }
	  }
	  
    // The listener is replaced on each bind so that the captured position matches the article the
    // recycled cell now shows.
    cell.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.d("SDBG","Most Read item clicked for position "+position);
        activity.selectedItem(position);
      }
    });
    
    return cell;
	}

}
