package com.tordera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of tabs. The selected tab is marked with setSelected(true), so the
 * tab layout's background tells the states apart. No tab is selected at first.
 */
public class TabControl extends HorizontalScrollView {

	public interface OnTabChangedListener {
		void onTabChanged(int index);
	}

	private LinearLayout mTabs;
	private int mLayoutId;
	private int mSelectedIndex = -1;
	private OnTabChangedListener mListener;
	private boolean mChanging;

	public TabControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabs);
	}

	public void setLayout(int layoutId) {
		mLayoutId = layoutId;
	}

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mListener = listener;
	}

	public void addTab(String title) {
		TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(mLayoutId, mTabs, false);
		tab.setText(title);
		final int index = mTabs.getChildCount();
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(index);
			}
		});
		mTabs.addView(tab);
	}

	/**
	 * Selecting the tab already selected does nothing. A listener may call this from onTabChanged
	 * to go back to the previous tab; that call only marks the tab, without calling it again.
	 */
	public void selectTab(int index) {
		if (index == mSelectedIndex)
			return;
		mSelectedIndex = index;
		for (int i = 0; i < mTabs.getChildCount(); i++)
			mTabs.getChildAt(i).setSelected(i == index);

		final View tab = mTabs.getChildAt(index);
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});

		if (mListener != null && !mChanging) {
			mChanging = true;
			mListener.onTabChanged(index);
			mChanging = false;
		}
	}
}
