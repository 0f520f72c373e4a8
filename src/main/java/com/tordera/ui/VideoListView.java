package com.tordera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The endless list of the Video pages; the behaviour is in EndlessListView.
 */
public class VideoListView extends EndlessListView {

	public interface EndlessListener extends EndlessListView.EndlessListener {
	}

	public VideoListView(Context context) {
		super(context);
	}

	public VideoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
