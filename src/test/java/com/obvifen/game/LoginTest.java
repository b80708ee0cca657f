/*
 * Drives the game's login dialog. A correct login must reach PlatformHelper on the game's GL
 * thread. A wrong password or a closed dialog is shown to the player as a toast. Quick register
 * fills in an account that then logs in, and forgot-password offers a phone call and a way back.
 */
package com.obvifen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenletro.sdk.common.Global;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.PlatformHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Harness {

	@Test
	public void loginHandsTheAccountToTheGameOnItsGlThread() {
		ShushanMainActivity game = launch();
		String code = login(game);
		assertEquals(1, PlatformHelper.loginCode);
		List<String> values = Arrays.asList(PlatformHelper.loginKeyValues);
		// The key values alternate name and value: token, code and password in the first six, then
		// the name channelId at index 6.
		assertEquals(Arrays.asList("token", server.accounts.get(code).token, "code", code, "password", "secret"),
				values.subList(0, 6));
		assertEquals("channelId", values.get(6));
		assertEquals(code, Global.userName);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlatformHelper");
		// loginResult logs Thread.currentThread().getName(), so the latest entry shows which
		// thread delivered the result.
		assertTrue(logs.get(logs.size() - 1).msg.contains("on GLThread"));
	}

	@Test
	public void refusedOrClosedLoginIsToldToThePlayer() {
		ShushanMainActivity game = launch();
		Dialog dialog = openLoginAndSubmit(game, newAccount("secret"), "wrong");
		// The toast is the failure prefix followed by the server's msg.
		await(() -> "登录失败了,信息 : 账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Closing the dialog with back is expected to report a cancel.
		dialog.onBackPressed();
		idle();
		assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quickRegisterFillsInAnAccountThatLogsIn() {
		ShushanMainActivity game = launch();
		Dialog dialog = openLogin(game);
		TextView account = dialog.findViewById(id(game, "lewan_login_account"));
		dialog.findViewById(id(game, "lewan_quick_register")).performClick();
		await(() -> account.getText().length() > 0);
		PlatformHelper.loginKeyValues = null;
		dialog.findViewById(id(game, "lewan_login_btn")).performClick();
		await(() -> PlatformHelper.loginKeyValues != null);
		// Index 3 is the code's value, after "token", its value and "code".
		assertEquals(account.getText().toString(), PlatformHelper.loginKeyValues[3]);
	}

	@Test
	public void forgotPasswordCallsServiceAndGoesBack() {
		ShushanMainActivity game = launch();
		Dialog dialog = openLogin(game);
		dialog.findViewById(id(game, "lewan_forget_pwd")).performClick();
		dialog.findViewById(id(game, "lewan_call_kefu")).performClick();
		Intent call = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01000000000", call.getDataString());
		dialog.findViewById(id(game, "back")).performClick();
		// back must return to the login view, which holds the login button again.
		assertNotNull(dialog.findViewById(id(game, "lewan_login_btn")));
	}
}
