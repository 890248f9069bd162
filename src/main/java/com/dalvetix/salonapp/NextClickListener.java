/*
 * Forwards clicks on its view to the slideshow's showNext, so the slideshow advances one item.
 */
package com.dalvetix.salonapp;

import android.view.View;

class NextClickListener implements View.OnClickListener {
	final SlideshowActivity slideshow;
	
	NextClickListener( final SlideshowActivity slideshow )
	{
		this.slideshow = slideshow;
	}
	
	@Override
	public void onClick(View v) {
    	slideshow.showNext();
    }
}
