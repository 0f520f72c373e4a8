package com.tordera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The endless list of the FotoGaleri pages; the behaviour is in EndlessListView.
 */
public class FotoGaleriListView extends EndlessListView {

	public interface EndlessListener extends EndlessListView.EndlessListener {
	}

	public FotoGaleriListView(Context context) {
		super(context);
	}

	public FotoGaleriListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
