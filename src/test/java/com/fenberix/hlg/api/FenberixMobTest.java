/*
 * Tests the SDK's start-up and shutdown as AppActivity drives them: argument checks in initSdk,
 * the /auth and settings requests, one retry after a failed settings request, the alarms and
 * receivers set from stored intervals, cleanup in onDestory, and banner refresh timing. Its public
 * static helpers freshSdk, settings, await and settle are also used by AdShowTest. Replies reach
 * the SDK on the main looper, so every wait runs that looper while real time passes.
 */
package com.fenberix.hlg.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.dialog.InterstitialAdDialog;
import com.fenberix.hlg.dialog.WebLoadingDialog;
import com.fenberix.hlg.http.KeepLoopjReplies;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.protocols.AdResponse;
import com.fenberix.hlg.utils.ActivityUtils;
import com.fenberix.hlg.utils.ResponseParser;
import com.fenberix.hlg.view.HlgAdViewManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.AdServer;

/** The ad SDK started and stopped by AppActivity, its settings request, and the banner cycle settings. */
@RunWith(RobolectricTestRunner.class)
public class FenberixMobTest {
	/**
	 * These are the actions of the self and user polling alarms.
	 */
	private static final String SELF = "self_polling_broadcast_action";
	private static final String USER = "user_broadcast_action";

	private final AdServer server = new AdServer();
	/**
	 * Receivers and alarms are registered on the Robolectric application, so the checks read its
	 * shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		freshSdk();
		server.start();
	}

	/** The SDK as in a fresh process, with nothing left from an earlier test in this JVM; loopj's replies kept. */
	public static void freshSdk() throws ReflectiveOperationException {
		// A RuntimeException from onDestory is ignored, so the reset below still runs.
		try {
			FenberixMob.onDestory();
		} catch (RuntimeException windowsOfAnEarlierTest) {
		}
		FenberixMobConstants.SELF_IS_START = FenberixMobConstants.USER_IS_START = false;
		FenberixMobConstants.SETTASK_IS_ON = false;
		PushHelper.selfReceiver = null;
		PushHelper.userReceiver = null;
		PushHelper.setReceiver = null;
		// installReceiver is a private static, so it is cleared by reflection.
		Field installReceiver = FenberixMob.class.getDeclaredField("installReceiver");
		installReceiver.setAccessible(true);
		installReceiver.set(null, null);
		KeepLoopjReplies.install();
	}

	@After
	public void tearDown() {
		FenberixMob.onDestory();
		server.stop();
	}

	@Test
	public void initSdkRefusesNullContextAndEmptyAppId() throws Exception {
		// A null context or an empty app id makes initSdk return false. Afterwards nothing is sent
		// and no receiver is registered.
		assertFalse(FenberixMob.initSdk(null, "cn.com.kypj.xcsg", true));
		assertFalse(FenberixMob.initSdk(app, "", true));
		settle(300);

		assertTrue(server.received("/auth").isEmpty());
		assertTrue(server.received("/get").isEmpty());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void appActivityStartsSdkWithDeviceInfoSettingsAndPollingAtStoredIntervals() throws Exception {
		server.setSettings(settings(true, true, 20, 0, "1"));
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		await(() -> FenberixMobConstants.SELF_IS_START);

		JsonObject auth = server.received("/auth").get(0);
		// The auth body carries exactly these six keys.
		assertEquals(Set.of("appId", "packageName", "model", "osVersion", "screenWidth", "screenHeight"), auth.keySet());
		assertEquals("cn.com.kypj.xcsg", auth.get("appId").getAsString());
		assertEquals(activity.getPackageName(), auth.get("packageName").getAsString());
		assertEquals(Build.MODEL, auth.get("model").getAsString());
		assertTrue(auth.get("screenWidth").getAsInt() > 0);
		List<JsonObject> gets = server.received("/get");
		assertEquals(1, gets.size());
		// The first /get is the settings request: empty mobsType, retries 2.
		assertEquals("", gets.get(0).get("mobsType").getAsString());
		assertEquals(2, gets.get(0).get("retries").getAsInt());

		// Self polling every stored 20 minutes; the stored 0 for user polling registers nothing.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(SELF)));
		// A user interval of 0 starts no user polling.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(USER)));
		assertFalse(FenberixMobConstants.USER_IS_START);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		assertEquals(1, alarms.size());
		// 20 minutes make a repeat interval of 1,200,000 ms.
		assertEquals(20 * 60_000L, alarms.get(0).getIntervalMs());
		assertEquals(SELF, shadowOf(alarms.get(0).operation).getSavedIntent().getAction());
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		// The package-added receiver is registered at start, whatever the push settings are.
		assertTrue(shadowOf(app).hasReceiverForIntent(added));
	}

	@Test
	public void settingsAreRequestedOnceMoreAfterAFailure() throws Exception {
		server.stop();
		AtomicInteger gets = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 9011), 0);
		failing.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			if (exchange.getRequestURI().getPath().equals("/get")) {
				gets.incrementAndGet();
			}
			// a plain error page, not encoded as the protocol's bodies are
			byte[] body = "Service Unavailable".getBytes();
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		try {
			assertTrue(FenberixMob.initSdk(app, "app-1", false));
			// After one failure the settings are asked for exactly once more. The settle shows no
			// third /get, no polling and no alarm.
			await(() -> gets.get() == 2);
			settle(500);
		} finally {
			failing.stop(0);
		}

		assertEquals(2, gets.get());
		assertFalse(FenberixMobConstants.SELF_IS_START);
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void onDestoryCancelsPollingUnregistersReceiversAndDismissesAdWindows() throws Exception {
		// Both push flags are off but the intervals are non-zero. User polling and the set task
		// both start, and three alarms are scheduled.
		server.setSettings(settings(false, false, 10, 15, "1"));
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		await(() -> FenberixMobConstants.USER_IS_START && FenberixMobConstants.SETTASK_IS_ON);
		assertEquals(3, alarms().size());

		ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> before = windowManager.getViews();
		// Two floating windows and a WebLoadingDialog set as currentDialog give onDestory
		// something to close.
		HlgAdViewManager windows = new HlgAdViewManager(activity);
		windows.show("1", new SilentListener(), true, 1, textAd());
		windows.show("2", new SilentListener(), true, 1, textAd());
		List<View> adWindows = new ArrayList<>(windowManager.getViews());
		adWindows.removeAll(before);
		assertEquals(2, adWindows.size());
		WebLoadingDialog page = new WebLoadingDialog(activity, AdServer.url("/page"), new SilentListener());
		InterstitialAdDialog.currentDialog = page;
		page.show();

		// destroy makes AppActivity call onDestory.
		controller.destroy();

		assertTrue(alarms().isEmpty());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(SELF)));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(USER)));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("set_broadcast_action")));
		assertFalse(shadowOf(app).hasReceiverForIntent(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))));
		// None of the ad windows added above remains.
		assertTrue(Collections.disjoint(adWindows, windowManager.getViews()));
		assertFalse(page.isShowing());
		assertNull(InterstitialAdDialog.currentDialog);
		// the SDK holds the destroyed activity no longer
		assertNull(ActivityUtils.getCurrentActivity());
	}

	@Test
	public void bannerRefreshFollowsStoredCycleSwitchAndInterval() throws Exception {
		for (int i = 0; i < 3; i++) {
			server.addAd(JsonParser.parseString("{adId:'b" + i + "',adInfo:{adType:1,actionType:1,title:'t',"
					+ "description:'d',url:'" + AdServer.url("/page") + "'}}").getAsJsonObject());
		}
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		await(() -> FenberixMobConstants.SELF_IS_START);

		// With the cycle off and the interval at 0, no second banner is requested even after 31
		// minutes.
		FenberixMob.setBannerCycleOn(activity, false);
		FenberixMob.setBannerInterval(activity, 0);
		FenberixMob.initInnerWindow(activity, new SilentListener(), "1");
		await(() -> bannerRequests() == 1);
		// The one /report is the banner's SHOW.
		await(() -> server.received("/report").size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		settle(300);
		assertEquals(1, bannerRequests());

		// Cycle on: the next banner comes back after the 30 minutes that an interval <= 0 stands for.
		FenberixMob.setBannerCycleOn(activity, true);
		FenberixMob.initInnerWindow(activity, new SilentListener(), "1");
		await(() -> server.received("/report").size() == 2);
		// Nothing arrives at 29 minutes, and the third request comes once the 30th minute passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		settle(300);
		assertEquals(2, bannerRequests());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		await(() -> bannerRequests() == 3);
	}

	private int bannerRequests() {
		// Counts the /get requests that asked for a banner.
		return (int) server.received("/get").stream().filter(r -> r.get("mobsType").getAsString().equals("1")).count();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private AdResponse textAd() {
		// The reply has no settings key, so parsing it leaves the stored prefs as they were.
		return ResponseParser.parse(app, "{resultCode:0,requestId:'r1',adData:{adId:'a1',adInfo:{adType:1,"
				+ "actionType:1,title:'t',description:'d',url:'" + AdServer.url("/page") + "'}}}");
	}

	/**
	 * Builds a settings object with exactly the five keys ResponseParser saves.
	 */
	public static JsonObject settings(boolean self, boolean user, int selfMinutes, int userMinutes, String style) {
		JsonObject settings = new JsonObject();
		settings.addProperty("PUSH_STATE_SELF", self);
		settings.addProperty("PUSH_STATE_USER", user);
		settings.addProperty("push_inteval_time_self", selfMinutes);
		settings.addProperty("push_inteval_time_user", userMinutes);
		settings.addProperty("show_style_type", style);
		return settings;
	}

	/** Runs the main looper, where loopj delivers replies, until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s, and fail throws AssertionError.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// idle runs the tasks already due without moving the clock, and the sleep lets HTTP
			// threads post their replies.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Runs the main looper for a while, so that anything on its way arrives. */
	public static void settle(long millis) throws InterruptedException {
		// Unlike await, settle never fails; it just drains the looper for the given time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/**
	 * A listener that ignores every call, for tests that only check server traffic or windows.
	 */
	static class SilentListener implements MobShowListener {
		public void onHlgReady() {}
		public void onHlgPresent() {}
		public void onHlgFailed(String reason) {}
		public void onHlgDismissed() {}
		public void onHlgClick() {}
	}
}
