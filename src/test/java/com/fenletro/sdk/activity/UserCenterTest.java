/*
 * Opens UserCenterActivity the way the game does, by tapping the floating ball and building the
 * activity from the intent it started. It then checks the gift list's paging, pull-to-refresh,
 * refresh failure and login gate, and the customer-service chat's close prompt. pageRequests
 * counts stub-server requests, and the test compares them with counts taken before the center
 * opens, since the shared server keeps requests from earlier tests. drag feeds the pull-to-refresh
 * view a down, two moves and an up.
 */
package com.fenletro.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.sdk.pulltorefresh.PullToRefreshListView;
import com.obvifen.game.Harness;
import com.obvifen.game.ShushanMainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class UserCenterTest extends Harness {

	/** Taps the game's floating ball and opens the activity that it starts. */
	private static UserCenterActivity openUserCenter(ShushanMainActivity game) {
		game.findViewById(id(game, "lewan_round")).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
	}

	private static long pageRequests(String page) {
		// Counts by substring, so the action name and the page index need only appear somewhere in
		// a recorded request.
		return server.requests.stream().filter(r -> r.contains("getGiftList") && r.contains("pageIndex=" + page)).count();
	}

	private static void drag(PullToRefreshListView view, float... ys) {
		// One event is sent per y value, all at x 10 and time 0. More than four values would run
		// past this array.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void giftListPagesRefreshesAndOpensDetailOnlyWhenLoggedIn() {
		ShushanMainActivity game = launch();
		long firstPages = pageRequests("1"), secondPages = pageRequests("2");
		UserCenterActivity center = openUserCenter(game);
		PullToRefreshListView pull = center.findViewById(id(center, "lewan_gift_list"));
		ListView list = pull.getRefreshableView();
		// The first page gives two rows. The second page is then expected to be requested without
		// any scrolling.
		await(() -> list.getChildCount() == 2);
		TextView time = list.getChildAt(0).findViewById(id(center, "lewan_gift_time"));
		assertEquals("2026-12-01 10:00:00", time.getText().toString());
		assertEquals("仙侠传说", ((TextView) list.getChildAt(1).findViewById(id(center, "lewan_gift_title"))).getText());
		await(() -> pageRequests("2") == secondPages + 1);

		drag(pull, 10, 200, 600, 600);
		// Dragging from y 10 down to 600 is expected to refresh, re-requesting page 1. That makes
		// two page-1 requests over the start: the first load plus the refresh.
		await(() -> pageRequests("1") == firstPages + 2);
		// The loading label must hold more than the bare "正在刷新..." line and its newline.
		assertTrue(pull.getLoadingLayoutProxy().getText().length() > "正在刷新...\n".length());
		// Moves the main looper one second ahead and runs what falls due, so delayed steps of the
		// first refresh are done before the second pull.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String proxyPort = System.getProperty("http.proxyPort");
		// Port 1 sends the next refresh's request to a proxy that isn't there, so it fails to
		// connect. The saved port is put back once the failure toast shows.
		System.setProperty("http.proxyPort", "1");
		drag(pull, 10, 200, 600, 600);
		await(() -> "连接网络失败,请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", proxyPort);
		// After a failed refresh the loading layout is expected to be hidden.
		assertEquals(View.GONE, pull.getLoadingLayoutProxy().getVisibility());

		list.getChildAt(0).findViewById(id(center, "lewan_gift_getbtn")).performClick();
		// Harness cleared Global.userName before the test, so the claim button only toasts until
		// login. After login, it starts GiftDetailActivity with the row's gift id and game name.
		assertEquals("亲, 您还没有登录", ShadowToast.getTextOfLatestToast());
		login(game);
		list.getChildAt(0).findViewById(id(center, "lewan_gift_getbtn")).performClick();
		Intent detail = shadowOf(center).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		assertEquals("诸神黄昏", detail.getStringExtra("gameName"));
	}

	@Test
	public void customerServiceLoadsChatAndAsksBeforeClosing() {
		UserCenterActivity center = openUserCenter(launch());
		center.findViewById(id(center, "lewan_kefu_btn")).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class, intent).setup().get();
		WebView web = kefu.findViewById(id(kefu, "web_kefu"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("webCompany.php"));
		assertEquals("zh-CN", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));

		// Back goes through onKeyDown and is expected to ask first, not finish.
		kefu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("关闭当前聊天,结束对话?", ((TextView) dialog.findViewById(id(kefu, "message"))).getText().toString());
		dialog.findViewById(id(kefu, "concer")).performClick();
		// concer must close the dialog and leave the chat running; both must be false.
		assertFalse(dialog.isShowing() || kefu.isFinishing());
		kefu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(id(kefu, "v_get")).performClick();
		assertTrue(kefu.isFinishing());
	}
}
