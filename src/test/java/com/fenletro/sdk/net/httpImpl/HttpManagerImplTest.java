/*
 * Sends HttpManagerImpl's requests to the stub server and checks the parsed replies and the
 * server's stored account state. It covers register, login, password change, token check, game
 * entry, auto-register, phone binding, message counts and gift claims. call turns the listener
 * callback into a return value by collecting Responses, running the main looper until one arrives
 * and parsing its result. Each test launches the game before fetching the singleton.
 */
package com.fenletro.sdk.net.httpImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.obvifen.game.Harness;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

public class HttpManagerImplTest extends Harness {
	private HttpManagerImpl http;

	@Before
	public void startGame() {
		launch();
		http = (HttpManagerImpl) HttpManagerImpl.getInstance();
	}

	/** Sends one request and gives back the server's reply as the listener got it. */
	private static JSONObject call(Consumer<IHttpListener> request) {
		List<Response> replies = new ArrayList<Response>();
		// Only the first reply is parsed; any later one is ignored.
		request.accept((action, response) -> replies.add(response));
		await(() -> !replies.isEmpty());
		// If no reply comes in ten seconds, await fails the test. A body that isn't a JSON object
		// cannot be read as one here.
		return JSON.parseObject(replies.get(0).result);
	}

	@Test
	public void accountRegisterLoginPasswordTokenAndGame() {
		// nanoTime keeps the code apart from accounts that earlier tests left on the shared
		// server.
		String code = "acct" + System.nanoTime();
		assertTrue(call(l -> http.doRegister(7, "app", code, "p&w+1", "", l, null)).getBooleanValue("success"));
		// "p&w+1" must arrive unchanged, which needs the form body to encode & and +. The server's
		// stored password shows it did.
		assertEquals("p&w+1", server.accounts.get(code).password);
		assertEquals("账号已存在", call(l -> http.doRegister(7, "app", code, "pw1", "", l, null)).getString("msg"));
		assertEquals("账号或密码错误", call(l -> http.doLogin(1, code, "pw2", "app", "", l, null)).getString("msg"));
		call(l -> http.doChange(3, code, "p&w+2", l));
		assertEquals("p&w+2", server.accounts.get(code).password);
		List<String> order = new ArrayList<String>();
		JSONObject login = call(l -> http.doLogin(1, code, "p&w+2", "app", "", (a, r) -> {
			order.add("listener");
			l.onResult(a, r);
		}, (a, r) -> order.add("local")));
		// The last doLogin argument is expected to run before the wrapped listener: "local" first,
		// then "listener".
		assertEquals(List.of("local", "listener"), order);
		String token = login.getString("token");
		// The token from this login verifies; a made-up one is refused.
		assertTrue(call(l -> http.doLoginVerify(code, "app", token, "pw2", "", l)).getBooleanValue("success"));
		assertFalse(call(l -> http.doLoginVerify(code, "app", "forged", "pw2", "", l)).getBooleanValue("success"));
		call(l -> http.doInGame("7", code, "app", l));
		assertTrue(server.accounts.get(code).events.contains("in game 7"));
		JSONObject auto = call(l -> http.doAutoRegister(2, "app", "", l));
		// Auto-register must return a code and password that log in.
		assertTrue(call(l -> http.doLogin(1, auto.getString("code"), auto.getString("password"), "app", "", l, null))
				.getBooleanValue("success"));
	}

	@Test
	public void phoneBindingNeedsPasswordAndVerifyCode() {
		String code = newAccount("pw");
		call(l -> http.doGetVerify(13, code, "app", "13800000000", l));
		// Read straight from the server's account, standing for the code the player would receive.
		String verify = server.accounts.get(code).pendingCode;
		// A wrong code is refused even with the right password. The right code with a wrong
		// password gives 密码错误.
		assertEquals("验证码错误", call(l -> http.doBandSubmit(14, code, "app", "pw", "000000", "13800000000", l))
				.getString("msg"));
		assertEquals("密码错误", call(l -> http.doBandSubmit(14, code, "app", "bad", verify, "13800000000", l))
				.getString("msg"));
		assertTrue(call(l -> http.doBandSubmit(14, code, "app", "pw", verify, "13800000000", l))
				.getBooleanValue("success"));
		assertTrue(call(l -> http.isBandPhone(15, code, l)).getBooleanValue("bind"));
		// Unbinding needs the number that is bound; another number fails.
		assertFalse(call(l -> http.unbind(16, code, "13900000000", l)).getBooleanValue("success"));
		assertTrue(call(l -> http.unbind(16, code, "13800000000", l)).getBooleanValue("success"));
		assertFalse(call(l -> http.isBandPhone(15, code, l)).getBooleanValue("bind"));
		// After unbinding, a new number gets a new pending code and binds with the same submit
		// call.
		call(l -> http.doContinueBind(19, code, "app", "13900000000", l));
		String again = server.accounts.get(code).pendingCode;
		assertTrue(call(l -> http.doBandSubmit(14, code, "app", "pw", again, "13900000000", l))
				.getBooleanValue("success"));
	}

	@Test
	public void messagesAreCountedUntilRead() {
		String code = "msg" + System.nanoTime();
		call(l -> http.doRegister(7, "app", code, "pw", "", l, null));
		assertEquals(1, call(l -> http.getMsgNum(17, code, l)).getIntValue("num"));
		assertEquals(1, call(l -> http.getMsgList(18, code, l)).getJSONArray("msgList").size());
		// A new account starts with one unread message. Fetching the list marks it read, so the
		// count drops from 1 to 0.
		assertEquals(0, call(l -> http.getMsgNum(17, code, l)).getIntValue("num"));
	}

	@Test
	public void giftsListDetailServersAndOneClaimPerAccount() {
		String code = newAccount("pw");
		assertEquals("诸神黄昏", call(l -> http.getGiftList(20, "app", l)).getJSONArray("giftList").getJSONArray(0)
				.getString(0));
		assertEquals("至尊礼包", call(l -> http.getGiftDetail(21, 1001L, l)).getJSONArray("giftTypeList")
				.getJSONObject(1).getString("name"));
		// Gift 1001, type 2 has two servers. Gift 1002, type 3 reports success false.
		assertEquals(2, call(l -> http.getServers(22, 1001L, 2L, l)).getJSONArray("gameServers").size());
		assertFalse(call(l -> http.getServers(22, 1002L, 3L, l)).getBooleanValue("success"));
		// The claim's msg carries the code after a colon. Claiming again is refused, and gift
		// 1002's type 3 is out of codes.
		assertTrue(call(l -> http.doGetGift(23, 1001L, 2L, 1L, code, l)).getString("msg").contains(":G2-"));
		assertEquals("您已经领取过这个礼包了", call(l -> http.doGetGift(23, 1001L, 2L, 1L, code, l)).getString("msg"));
		assertEquals("礼包已经领完了", call(l -> http.doGetGift(23, 1002L, 3L, 2L, code, l)).getString("msg"));
	}
}
