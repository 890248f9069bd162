/*
 * Typed LinearLayout inflated from the mostread_ribbon layout.
 */
package com.dalvetix.salonapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RibbonView extends LinearLayout {

	public RibbonView(Context context) {
		super(context);
	}

	public RibbonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static RibbonView inflate(ViewGroup parent) {
		// The view is not attached to parent, so the caller must add it, and the cast requires the
		// layout's root element to be a RibbonView.
		return (RibbonView) LayoutInflater.from(parent.getContext()).
				inflate(R.layout.mostread_ribbon, parent, false);
	}

}
