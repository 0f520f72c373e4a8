package com.tordera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The endless list of the Yazi pages; the behaviour is in EndlessListView.
 */
public class YaziListView extends EndlessListView {

	public interface EndlessListener extends EndlessListView.EndlessListener {
	}

	public YaziListView(Context context) {
		super(context);
	}

	public YaziListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
