/*
 * Vertical layout with a hidden text header above a content view that the subclass creates.
 * Touches pass to the content until the subclass reports it is at the top and the finger moves
 * down past the touch slop. Then this layout takes over the gesture and shows the header. On
 * release past the pull distance it marks itself refreshing and calls the listener, and the caller
 * must call onRefreshComplete to hide the header and allow the next pull.
 */
package com.fenletro.sdk.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 内容在顶部时下拉超过 PULL_DISTANCE 并松开即刷新, 刷新时顶部显示加载栏 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_DISTANCE = 60; // dp

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final LoadingLayout header;
	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private float downY;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This runs inside the base constructor, before the subclass's own field initializers, so
		// createRefreshableView must not depend on subclass fields set at construction.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部, 可以下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		// Takes over only while idle, on a move, with the content at the top and the finger more
		// than touch slop below the down point; upward moves stay with the content.
		return !refreshing && event.getAction() == MotionEvent.ACTION_MOVE && isReadyForPull()
				&& event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return true;
		}
		// The threshold is in pixels: 60 dp times density, so at density 2.0 a pull of more than
		// 120 px arms the refresh.
		boolean pulledEnough = event.getY() - downY > PULL_DISTANCE * getResources().getDisplayMetrics().density;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			header.setState(pulledEnough ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel, a short pull or a missing listener just hides the header again.
			if (pulledEnough && event.getAction() == MotionEvent.ACTION_UP && onRefreshListener != null) {
				refreshing = true;
				header.setState("正在刷新...");
				onRefreshListener.onRefresh(this);
			} else {
				header.setVisibility(GONE);
			}
			break;
		}
		return true;
	}

	/** 下拉时顶部的加载栏: 状态和最后更新时间 */
	public static class LoadingLayout extends TextView {
		private CharSequence state = "";
		private CharSequence lastUpdatedLabel = "";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			// Both setters rebuild the text as state, a newline, then the label, so each keeps the
			// other's last value.
			setText(state + "\n" + lastUpdatedLabel);
		}

		void setState(CharSequence newState) {
			state = newState;
			setText(state + "\n" + lastUpdatedLabel);
		}
	}
}
