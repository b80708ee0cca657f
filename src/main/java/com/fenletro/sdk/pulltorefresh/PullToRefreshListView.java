/*
 * Pull-to-refresh wrapper around a ListView that also reports reaching the end of the list. Its
 * scroll listener tracks whether the last row is on screen. It fires the listener only when that
 * changes from false to true.
 */
package com.fenletro.sdk.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 最后一项进入视野时回调一次 */
	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With 20 items, first visible 15 and 5 visible, 15+5 >= 20, so the end counts as
				// visible; an empty list never counts.
				boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
				lastItemVisible = visible;
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		// An empty list counts as at the top; otherwise the first row must be position 0 with its
		// top not scrolled above the list.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}
}
