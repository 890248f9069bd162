/*
 * Runs a three-page tour in a ViewFlipper: Previous on the first page and Next on the last page
 * close the activity, and any other press flips one page. setUI relabels the buttons only after a
 * flip, so the labels shown first come from the layout.
 */
package com.dalvetix.salonapp;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

public class TourActivity extends BaseActivity {
	private ViewFlipper flipper;
	private Button btnPrev;
	private Button btnNext;
	private int position;
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_tour);
		
		position = 0;
		
		flipper = (ViewFlipper) findViewById(R.id.vwFlipper);
		
		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flipper.getDisplayedChild() == 0)
				{
					finish();
				}
				else
				{
					flipper.showPrevious();
					setUI();
				}
			}
		});
		
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Index 2 is the last page, so Next flips only from pages 0 and 1.
				if (flipper.getDisplayedChild() < 2)
				{
					flipper.showNext();
					setUI();
				}
				else
				{
					finish();
				}
			}
		});
	}
	
	private void setUI()
	{
		if (flipper.getDisplayedChild() == 0)
		{
			btnPrev.setVisibility(View.VISIBLE);
			btnPrev.setText("Go to Salon");
			btnNext.setText("Start Tour");
		}
		else if (flipper.getDisplayedChild() == 1)
		{
			btnPrev.setVisibility(View.VISIBLE);
			btnPrev.setText("Previous");
			btnNext.setText("Next");
		}
		else if (flipper.getDisplayedChild() == 2)
		{
			// The last page hides Previous, leaving Next, labelled Go to Salon, to finish the
			// tour.
			btnPrev.setVisibility(View.GONE);
			btnNext.setText("Go to Salon");
		}
	}
}
