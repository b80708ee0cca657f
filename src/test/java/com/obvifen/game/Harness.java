/*
 * Base class for the Robolectric tests. The first class to run starts one StubServer and points
 * http.proxyHost and http.proxyPort at it, so plain-HTTP requests through HttpURLConnection in
 * this JVM go to the stub. The stub lives for the whole run and keeps accounts and requests across
 * tests. Before each test Global.userName is cleared. The helpers launch the game, run the main
 * looper, poll conditions, put accounts straight into the server and log in through the real
 * dialog.
 */
package com.obvifen.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.util.FileUtil;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.PlatformHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The stub server behind the proxy settings, the game started as the launcher starts it, and a login. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	protected static StubServer server;
	/**
	 * Counter appended to account codes so that codes made in the same run differ.
	 */
	private static int accounts;

	@BeforeClass
	public static void startServer() throws IOException {
		// The field is static, so the server starts once per JVM, although @BeforeClass runs for
		// every subclass.
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Before
	public void noOneLoggedIn() {
		Global.userName = null;
	}

	protected static ShushanMainActivity launch() {
		return Robolectric.buildActivity(ShushanMainActivity.class).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void await(BooleanSupplier condition) {
		// The deadline is ten seconds of wall-clock time. The looper runs before each check,
		// because HTTP callbacks are posted to the main thread and come only when it runs.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Sleeps 10 ms between looper runs, leaving request threads time to answer.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** An account that the stub server holds. */
	protected static String newAccount(String password) {
		// "player" plus the last six digits of nanoTime plus the counter. For example, time ending
		// 123456 with counter 3 gives "player1234563".
		String code = "player" + System.nanoTime() % 1000000 + accounts++;
		// Stored straight into the server, with no register request; the registTime is fixed.
		server.accounts.put(code, new StubServer.Account());
		server.accounts.get(code).password = password;
		server.accounts.get(code).registTime = "2026-12-15 08:00:00";
		return code;
	}

	/** Opens the login as the game does. */
	protected static Dialog openLogin(ShushanMainActivity game) {
		game.getPlatformSdk()._QdopenLogin();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the login and fills in and sends the account and password. */
	protected static Dialog openLoginAndSubmit(ShushanMainActivity game, String code, String password) {
		Dialog dialog = openLogin(game);
		((TextView) dialog.findViewById(id(game, "lewan_login_account"))).setText(code);
		((TextView) dialog.findViewById(id(game, "lewan_login_password"))).setText(password);
		dialog.findViewById(id(game, "lewan_login_btn")).performClick();
		return dialog;
	}

	/** Logs a new account in through the game's login and waits for the result on the game side. */
	protected static String login(ShushanMainActivity game) {
		String code = newAccount("secret");
		// Cleared first, so the await below sees only this login's result and not one left by an
		// earlier test.
		PlatformHelper.loginKeyValues = null;
		openLoginAndSubmit(game, code, "secret");
		await(() -> PlatformHelper.loginKeyValues != null);
		return code;
	}

	protected static int id(android.content.Context context, String name) {
		// Looks the view id up by name among "id" resources through the SDK's FileUtil.
		return FileUtil.getResIdFromFileName(context, "id", name);
	}
}
