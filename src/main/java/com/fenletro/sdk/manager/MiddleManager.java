/*
 * Keeps one container and a stack of shown views: changeView pushes a view and displays it, and
 * goBack pops back to the previous one. setMiddle must be called before the first changeView,
 * since show uses the container. Setting a new container drops the whole history.
 */
package com.fenletro.sdk.manager;

import android.view.ViewGroup;

import com.fenletro.sdk.view.BaseView;

import java.util.LinkedList;

/** 在 SDK 的容器里显示 BaseView, 并记下显示过的历史 */
public class MiddleManager {
	private static MiddleManager instance;
	private ViewGroup middle;
	private final LinkedList<BaseView> history = new LinkedList<BaseView>();

	public static synchronized MiddleManager getInstance() {
		if (instance == null) {
			instance = new MiddleManager();
		}
		return instance;
	}

	public void setMiddle(ViewGroup middle) {
		this.middle = middle;
		history.clear();
	}

	public void changeView(BaseView view) {
		history.addFirst(view);
		show(view);
	}

	/** 回到上一个界面, 没有上一个时返回 false */
	public boolean goBack() {
		// With one entry or none there is nothing to return to, so the current view stays.
		if (history.size() < 2) {
			return false;
		}
		history.removeFirst();
		show(history.getFirst());
		return true;
	}

	private void show(BaseView view) {
		middle.removeAllViews();
		middle.addView(view.getChild());
	}
}
