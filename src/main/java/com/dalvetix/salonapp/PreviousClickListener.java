/*
 * Forwards clicks on its view to the slideshow's showPrevious, so the slideshow steps back one
 * item.
 */
package com.dalvetix.salonapp;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {
	final SlideshowActivity slideshow;
	
	PreviousClickListener( final SlideshowActivity slideshow )
	{
		this.slideshow = slideshow;
	}
	
	@Override
	public void onClick(View v) {
    	slideshow.showPrevious();
    }
}
