/*
 * Sets a view's overscroll mode to never, so no edge glow appears.
 */
package com.tordera.util;

import android.view.View;

public class OverScrollDisabler {
	public static void disableOverScroll(View view)
	{
		//disable overglow
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}
