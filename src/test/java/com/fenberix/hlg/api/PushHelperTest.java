/*
 * Checks that PushHelper's three answers follow the settings stored from a parsed server reply,
 * together with the static TASK_IS_REQUEST flag. Each store replaces the settings the previous one
 * left, and the flag is flipped between reads, so the order of steps decides every expected
 * string. tearDown resets the shared statics afterwards.
 */
package com.fenberix.hlg.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.utils.ResponseParser;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PushHelper answers from the settings that the ad server's reply stores. */
@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pushSwitchesAndStyleFollowTheStoredSettings() {
		// Nothing is stored yet, so this first answer comes from the flag and PushHelper's
		// handling of no settings.
		FenberixMobConstants.TASK_IS_REQUEST = true;
		assertEquals("enabled, can't push, style one", answers());

		store(FenberixMobTest.settings(false, true, 15, 15, "2"));
		assertEquals("enabled, can't push, style two", answers());
		// With the same settings, clearing the flag alone turns "can't push" into "can push".
		FenberixMobConstants.TASK_IS_REQUEST = false;
		assertEquals("enabled, can push, style two", answers());

		// A style value of "3" gives style one again, so style two is not chosen for every value
		// other than "1".
		store(FenberixMobTest.settings(true, false, 15, 15, "3"));
		assertEquals("enabled, can't push, style one", answers());

		// With these settings the answers are "disabled, can push", and flipping the flag back on
		// does not change them.
		store(FenberixMobTest.settings(false, false, 15, 15, "1"));
		assertEquals("disabled, can push, style one", answers());
		FenberixMobConstants.TASK_IS_REQUEST = true;
		assertEquals("disabled, can push, style one", answers());
	}

	@After
	public void tearDown() {
		// These statics outlive the test method, so they are set back to false and null for any
		// later test.
		FenberixMobConstants.TASK_IS_REQUEST = false;
		FenberixMobConstants.SETTASK_IS_ON = false;
		PushHelper.setReceiver = null;
	}

	private void store(JsonObject settings) {
		JsonObject reply = new JsonObject();
		// A resultCode of 0 gets the reply's settings stored by ResponseParser.parse, which is
		// what the answers read.
		reply.addProperty("resultCode", 0);
		reply.add("settings", settings);
		ResponseParser.parse(app, reply.toString());
	}

	private String answers() {
		// All three answers are joined into one string, so each assertEquals checks them together
		// and a failure shows all three.
		return (PushHelper.isPushEnabled(app) ? "enabled" : "disabled") + ", "
				+ (PushHelper.canPush(app) ? "can push" : "can't push") + ", "
				+ (PushHelper.usesStyleOne(app) ? "style one" : "style two");
	}
}
