/*
 * Floating button over one activity's content that opens UserCenterActivity when tapped. One
 * instance is kept per activity: asking with a different context replaces it. Show and dismiss do
 * nothing when the button is already in that state.
 */
package com.fenletro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenletro.sdk.activity.UserCenterActivity;

/** 游戏界面上的悬浮球, 点击打开用户中心 */
public class RoundView implements View.OnClickListener {
	private static RoundView instance;
	private final Activity activity;
	private View ball;

	private RoundView(Activity activity) {
		this.activity = activity;
	}

	public static synchronized RoundView getInstance(Context context) {
		// Compares by identity; the context must be an Activity, or the cast fails.
		if (instance == null || instance.activity != context) {
			instance = new RoundView((Activity) context);
		}
		return instance;
	}

	public void showRoundView() {
		if (ball != null) {
			return;
		}
		ball = View.inflate(activity, FileUtil.getResIdFromFileName(activity, "layout", "lewan_round_view"), null);
		ball.setOnClickListener(this);
		// Added on top of the activity's content at the left edge, vertically centered.
		activity.addContentView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public void dismissRoundView() {
		if (ball != null) {
			((ViewGroup) ball.getParent()).removeView(ball);
			ball = null;
		}
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserCenterActivity.class));
	}
}
