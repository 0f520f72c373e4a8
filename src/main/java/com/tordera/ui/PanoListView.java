package com.tordera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The endless list of the home page headlines; the behaviour is in EndlessListView.
 */
public class PanoListView extends EndlessListView {

	public interface EndlessListener extends EndlessListView.EndlessListener {
	}

	public PanoListView(Context context) {
		super(context);
	}

	public PanoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
