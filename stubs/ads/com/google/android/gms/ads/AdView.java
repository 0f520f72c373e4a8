package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Mobile Ads SDK's banner view, which is not served here: a plain box that marks
 * where the ad goes. It fetches and shows no ad.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Reklam");
		setBackgroundColor(0xFFDDDDDD);
	}

	public void loadAd(AdRequest request) {
	}
}
