package com.tordera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tordera.app.R;
import com.tordera.util.NetworkUtil;
import com.tordera.util.OverScrollDisabler;

import java.util.List;

/**
 * A ListView that asks its listener for the next page when the last row comes into view, showing
 * the loading view as a footer until addNewData hands over the rows loaded so far, or loadFailed
 * ends a load that failed.
 */
public abstract class EndlessListView extends ListView implements AbsListView.OnScrollListener {

	public interface EndlessListener {
		void loadData();
	}

	private View mFooter;
	private ArrayAdapter<Object> mAdapter;
	private EndlessListener mListener;
	private boolean mLoading;
	// Set by a try at the end that loaded nothing, offline or failed, until the list leaves its end.
	private boolean mTriedAtEnd;
	// Set from the fragments' background threads.
	private volatile boolean mLoadMore = true;

	public EndlessListView(Context context) {
		super(context);
		init();
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		OverScrollDisabler.disableOverScroll(this);
		setOnScrollListener(this);
	}

	public void setLoadingView(int layoutId) {
		if (mFooter != null)
			removeFooterView(mFooter);
		mFooter = LayoutInflater.from(getContext()).inflate(layoutId, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (ArrayAdapter<Object>) adapter;
		mLoadMore = true;
		mLoading = false;
		mTriedAtEnd = false;
	}

	public void setListener(EndlessListener listener) {
		mListener = listener;
	}

	public void setLoadMore(boolean loadMore) {
		mLoadMore = loadMore;
	}

	/**
	 * list is every row loaded so far; the adapter is set to hold exactly that. A list that did
	 * not grow means the last page has been reached.
	 */
	public void addNewData(List<?> list) {
		if (list.size() <= mAdapter.getCount())
			mLoadMore = false;
		mAdapter.clear();
		mAdapter.addAll(list);
		mAdapter.notifyDataSetChanged();
		removeFooterView(mFooter);
		mLoading = false;
	}

	/**
	 * Ends a load that failed: the user is told, the rows stay, and the next page is asked for again
	 * once the list leaves its end and comes back.
	 */
	public void loadFailed() {
		Toast.makeText(getContext(), R.string.connection_err_title, Toast.LENGTH_SHORT).show();
		removeFooterView(mFooter);
		mLoading = false;
		mTriedAtEnd = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!atEnd)
			mTriedAtEnd = false;
		if (atEnd && mLoadMore && mListener != null && mAdapter != null && mAdapter.getCount() > 0
				&& !mLoading && !mTriedAtEnd) {
			// Offline, the fragments' loadData shows the connection message and loads nothing, so
			// no footer waits for rows.
			if (NetworkUtil.isOnline(getContext())) {
				mLoading = true;
				addFooterView(mFooter, null, false);
			} else
				mTriedAtEnd = true;
			mListener.loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
