/*
 * Starts the game activity and checks its start-up effects. The session's app_id is
 * PlatformConfig.AppID, and the default uncaught-exception handler is a CrashHandler. The floating
 * ball lewan_round is present while resumed, gone after pause and back after resume.
 */
package com.obvifen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenletro.sdk.service.Session;
import com.obvifen.platform.PlatformConfig;
import com.testin.agent.crash.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends Harness {

	@Test
	public void startInitialisesTheSdkAndShowsTheBallWhileResumed() {
		ActivityController<ShushanMainActivity> controller = Robolectric.buildActivity(ShushanMainActivity.class).setup();
		ShushanMainActivity game = controller.get();
		assertEquals(PlatformConfig.AppID, Session.getSession().get("app_id"));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertNotNull(game.findViewById(id(game, "lewan_round")));
		controller.pause();
		assertNull(game.findViewById(id(game, "lewan_round")));
		controller.resume();
		assertNotNull(game.findViewById(id(game, "lewan_round")));
	}
}
