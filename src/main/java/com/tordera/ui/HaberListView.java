package com.tordera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The endless list of the Haber pages; the behaviour is in EndlessListView.
 */
public class HaberListView extends EndlessListView {

	public interface EndlessListener extends EndlessListView.EndlessListener {
	}

	public HaberListView(Context context) {
		super(context);
	}

	public HaberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
