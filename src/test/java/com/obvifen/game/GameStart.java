/*
 * play logs in through the dialog, then makes the native side's calls in turn: role info, a pay
 * and a logout. It prints the login result, the pay's last toast and the server's events for the
 * account.
 */
package com.obvifen.game;

import com.obvifen.platform.PlatformSdk;

import java.util.Arrays;

import org.cocos2dx.lib.PlatformHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: ShushanMainActivity launched under Robolectric with the stub server up, and the calls
 * that the game's native side makes into PlatformSdk, with what came back printed. Run it with the
 * README's start command; the test run leaves it out.
 */
public class GameStart extends Harness {

	@Test
	public void play() {
		ShushanMainActivity game = launch();
		PlatformSdk sdk = game.getPlatformSdk();
		String code = login(game);
		System.out.println("loginResult " + PlatformHelper.loginCode + " " + Arrays.toString(PlatformHelper.loginKeyValues));

		// Both account strings take the account code.
		sdk._QdsetUserInfo(1, 7, 1, code, code, "七区", "hero", 10, "");
		sdk._QdopenPay(6, 60, 6, 1, 7, 1, code, code, "七区", "元宝", 10f, "hero", "order-1",
				"http://www.gamesdk.example/back", "", "");
		idle();
		System.out.println("pay: " + ShadowToast.getTextOfLatestToast());
		sdk._Qdlogout("");
		// Three events are expected: server entry, the role report and logout, as in
		// PlatformSdkTest.
		await(() -> server.accounts.get(code).events.size() == 3);
		System.out.println("server recorded for " + code + ": " + server.accounts.get(code).events);
	}
}
