/*
 * Checks what PlatformSdk sends after a login: server entry, role and logout events at the stub
 * server, and a pay handed to stub.billing.PayChannel, whose answer is shown as a toast.
 * PayChannel's paid flag is static, so the @After resets it to unpaid for later tests.
 */
package com.obvifen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.obvifen.platform.PlatformSdk;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.billing.PayChannel;

public class PlatformSdkTest extends Harness {

	@After
	public void channelAnswersUnpaidAgain() {
		PayChannel.setPaid(false);
	}

	@Test
	public void serverEntryRoleReportsAndLogoutReachTheServer() {
		ShushanMainActivity game = launch();
		List<String> events = server.accounts.get(login(game)).events;
		PlatformSdk sdk = game.getPlatformSdk();
		sdk._QdsetUserInfo(1, 7, 1, "", "", "七区", "hero", 10, "");
		sdk._QdsetUserInfo(1, 7, 1, "", "", "七区", "hero", 11, "");
		// Two reports for server 7 at levels 10 and 11 must give one server entry and two role
		// events, three in all.
		await(() -> events.size() == 3);
		assertEquals(1, Collections.frequency(events, "in server 7"));
		assertTrue(events.contains("role hero level 10 server 7") && events.contains("role hero level 11 server 7"));
		sdk._Qdlogout("");
		await(() -> events.contains("logout server 7"));
	}

	@Test
	public void payIsSubmittedAndTheChannelsAnswerShown() {
		ShushanMainActivity game = launch();
		login(game);
		game.getPlatformSdk()._QdopenPay(6, 60, 6, 1, 7, 1, "", "", "七区", "元宝", 10f, "hero", "order-1",
				"http://www.gamesdk.example/back", "", "");
		idle();
		assertTrue(ShadowToast.showedToast("提交订单"));
		// The channel answers unpaid by default, so the last toast is 支付失败.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		Map<String, String> order = PayChannel.received.get(PayChannel.received.size() - 1);
		assertEquals("order-1", order.get("gameOrderId"));
		// The order reaches the channel with its game order id and the money as the string "6".
		assertEquals("6", order.get("gamePayMoney"));

		PayChannel.setPaid(true);
		game.getPlatformSdk()._QdopenPay(6, 60, 6, 1, 7, 1, "", "", "七区", "元宝", 10f, "hero", "order-2",
				"http://www.gamesdk.example/back", "", "");
		idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}
}
