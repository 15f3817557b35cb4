/*
 * Runs the ad SDK end to end under Robolectric. Each test calls start, which sets the AdServer's
 * settings and launches AppActivity so that onCreate calls FenberixMob.initSdk. The test then
 * queues ads and calls initInnerWindow or initFloatingWindow. It checks the events a Recorder
 * receives, the views, dialogs and windows that appear, the files cached under pic_path and
 * apk_path, and the /get and /report bodies the server saw. Replies arrive on the main looper, so
 * tests wait with FenberixMobTest's await and settle. Polling alarms are fired by hand through the
 * shadow AlarmManager.
 */
package com.fenberix.hlg;

import static com.fenberix.hlg.api.FenberixMobTest.await;
import static com.fenberix.hlg.api.FenberixMobTest.freshSdk;
import static com.fenberix.hlg.api.FenberixMobTest.settings;
import static com.fenberix.hlg.api.FenberixMobTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberix.hlg.api.FenberixMob;
import com.fenberix.hlg.constants.FenberixMobConstants;
import com.fenberix.hlg.dialog.InterstitialAdDialog;
import com.fenberix.hlg.dialog.WebLoadingDialog;
import com.fenberix.hlg.listener.MobShowListener;
import com.fenberix.hlg.receiver.SelfReceiver;
import com.fenberix.hlg.receiver.SetReceiver;
import com.fenberix.hlg.receiver.UserReceiver;
import com.fenberix.hlg.utils.PrefUtils;
import com.fenberix.hlg.utils.ScreenUtils;
import com.fenberix.hlg.view.BannerView;
import com.fenberix.hlg.view.HlgAdView;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.AdServer;

/** Ads shown, closed, clicked and downloaded through FenberixMob's entry points, on the AppActivity that starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
	/** A 1x1 PNG. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	/**
	 * Each test instance has its own AdServer, and the assertions read its hits and received
	 * lists.
	 */
	private final AdServer server = new AdServer();
	/**
	 * This is set only by start, so tearDown can take the activity through pause, stop and
	 * destroy.
	 */
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		// Static SDK flags and receivers left by an earlier test in the same JVM are reset before
		// anything starts.
		freshSdk();
		// A cache file that isn't there decodes to null, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		server.start();
		// The two badge images under /logo are served in every test, because the banner fetches
		// them when it first needs them. The first test expects exactly one hit on each.
		server.serveFile("/logo/xz.png", PNG);
		server.serveFile("/logo/gg.png", PNG);
	}

	@After
	public void tearDown() throws Exception {
		// Replies still on their way land before the server goes, so that loopj retries none into a later test.
		settle(300);
		// AppActivity.onDestroy calls FenberixMob.onDestory, so destroying the activity also takes
		// down the SDK's alarms and receivers.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void innerBannerSitsAtTheBottomAndItsImageAndBadgesAreDownloadedOnce() throws Exception {
		// Both push flags are on, self and user polling intervals are 10 and 15 minutes, and the
		// style is "1".
		start(settings(true, true, 10, 15, "1"));
		// Nothing cached yet, not even the folder.
		File pictures = new File(FenberixMobConstants.pic_path);
		for (File file : pictures.listFiles()) {
			file.delete();
		}
		// delete succeeds only on an empty folder, which is why the loop above removes each file
		// first. The assertion also proves the folder existed.
		assertTrue(pictures.delete());
		server.serveFile("/img/banner.png", PNG);
		// Both image banners use the same image. The second showing should therefore find it
		// already cached, leaving one hit on /img/banner.png.
		server.addAd(ad("b1", 2, 1, "/page", "/img/banner.png"));
		server.addAd(ad("b2", 2, 1, "/page", "/img/banner.png"));
		Recorder listener = new Recorder();

		// Type "1" asks for the banner, which is added to the activity's content view.
		FenberixMob.initInnerWindow(activity, listener, "1");
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner is the content view's last child, and it is pinned to the bottom through its
		// FrameLayout gravity.
		BannerView banner = (BannerView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// The view with id 98 exists only once the downloaded image is in place, so the wait
		// covers the download.
		await(() -> banner.findViewById(98) != null);
		assertNotNull(((ImageView) banner.findViewById(98)).getDrawable());
		assertEquals(List.of("ready", "present"), listener.events);
		assertArrayEquals(PNG, Files.readAllBytes(new File(cached("banner.png")).toPath()));
		// The badges are fetched when first asked for and shown once cached.
		await(() -> new File(cached("xz.png")).exists() && new File(cached("gg.png")).exists());
		// The banner's first child holds two badge views once both badge files are cached.
		assertEquals(2, ((ViewGroup) banner.getChildAt(0)).getChildCount());

		// The second call fills the same BannerView. Its first child going from 2 to 4 children
		// shows the second ad's badges added beside the first.
		FenberixMob.initInnerWindow(activity, listener, "1");
		await(() -> reports("SHOW").size() == 2);
		// Settling first lets any late download land, so a second fetch of an image would show in
		// the hit counts below.
		settle(300);
		assertEquals(4, ((ViewGroup) banner.getChildAt(0)).getChildCount());
		assertEquals(1, server.hits("/img/banner.png"));
		assertEquals(1, server.hits("/logo/xz.png"));
		assertEquals(1, server.hits("/logo/gg.png"));

		// Id 10000 is the banner's close button. Clicking it empties the BannerView, and
		// "dismissed" is the last listener event.
		banner.findViewById(10000).performClick();
		assertEquals(0, banner.getChildCount());
		assertEquals("dismissed", listener.events.get(listener.events.size() - 1));
	}

	@Test
	public void innerFullScreenDialogShowsTheAdAndItsCloseButtonDismissesIt() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		// This is a text ad: adType 1 with no image.
		server.addAd(ad("d1", 1, 1, "/page", null));
		Recorder listener = new Recorder();

		// Type "2" asks for the full-screen dialog.
		FenberixMob.initInnerWindow(activity, listener, "2");
		await(() -> ShadowDialog.getLatestDialog() instanceof InterstitialAdDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		JsonObject request = lastAdRequest();
		assertEquals("2", request.get("mobsType").getAsString());
		// The dialog's request asks for half the screen height; on a 1920 px screen that is 960.
		assertEquals(ScreenUtils.getScreenHeight(activity) / 2, request.get("height").getAsInt());
		await(() -> reports("SHOW").size() == 1);

		// closeButton takes the first ImageButton found depth-first in the dialog's window.
		closeButton(dialog.getWindow().getDecorView()).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("ready", "present", "dismissed"), listener.events);

		// an icon ad whose icon isn't cached yet shows its text at once and the icon once it is downloaded
		server.serveFile("/img/dialog-icon.png", PNG);
		// For adType 3, ad() puts the image under iconUrl. The dialog shows the title in view 100
		// at once and fills the icon in view 103 after the download.
		server.addAd(ad("d3", 3, 1, "/page", "/img/dialog-icon.png"));
		FenberixMob.initInnerWindow(activity, new Recorder(), "2");
		await(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog iconAd = ShadowDialog.getLatestDialog();
		assertEquals("Title d3", ((TextView) iconAd.findViewById(100)).getText().toString());
		await(() -> ((ImageView) iconAd.findViewById(103)).getDrawable() != null);
	}

	@Test
	public void fullScreenAdFailsOnAnEmptyReplyAMissingImageAndAFailedRequest() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		Recorder empty = new Recorder();
		// No ad is queued, so the server's reply carries none and the listener gets only the
		// reason "no ad".
		FenberixMob.initInnerWindow(activity, empty, "2");
		await(() -> !empty.events.isEmpty());
		assertEquals(List.of("failed:no ad"), empty.events);
		assertNull(ShadowDialog.getLatestDialog());

		// The image path is never served, so its download fails.
		server.addAd(ad("d2", 2, 1, "/page", "/img/missing.png"));
		Recorder noImage = new Recorder();
		FenberixMob.initInnerWindow(activity, noImage, "2");
		// The exact event "failed:" means the reason passed was an empty string. No partial image
		// file may be left in the cache.
		await(() -> noImage.events.contains("failed:"));
		assertFalse(new File(cached("missing.png")).exists());

		server.stop();
		// a reply that isn't encoded as the protocol's is a failed request too
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 9011), 0);
		failing.createContext("/", exchange -> {
			// The request body is read in full before the 200 reply goes out.
			exchange.getRequestBody().readAllBytes();
			byte[] body = "not encoded".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		try {
			Recorder failed = new Recorder();
			FenberixMob.initInnerWindow(activity, failed, "2");
			await(() -> !failed.events.isEmpty());
			assertTrue(failed.events.get(0).startsWith("failed:"));
		} finally {
			// stop(0) in finally frees the port even when an assertion fails. tearDown later stops
			// the AdServer again.
			failing.stop(0);
		}
	}

	@Test
	public void innerSplashClosesAfterFiveSecondsUnlessClicked() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		server.addAd(ad("s1", 1, 1, "/page", null));
		server.addAd(ad("s2", 1, 1, "/page", null));
		ViewGroup content = activity.findViewById(android.R.id.content);
		Recorder listener = new Recorder();

		// Type "3" asks for the inner splash, added as the content view's last child.
		FenberixMob.initInnerWindow(activity, listener, "3");
		await(() -> reports("SHOW").size() == 1);
		HlgAdView first = splash(content);
		// At 4900 ms the splash is still attached, and 100 ms later it is gone, which pins the
		// timer to 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertSame(content, first.getParent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(first.getParent());
		assertTrue(listener.events.contains("dismissed"));

		FenberixMob.initInnerWindow(activity, new Recorder(), "3");
		await(() -> reports("SHOW").size() == 2);
		HlgAdView second = splash(content);
		// Clicking the splash image reports CLICK with the mobsId of the second SHOW, at index 1.
		// It also opens a WebLoadingDialog on the ad's url.
		second.findViewById(98).performClick();
		await(() -> reports("CLICK").size() == 1);
		assertEquals(reports("SHOW").get(1).get("mobsId"), reports("CLICK").get(0).get("mobsId"));
		WebLoadingDialog page = (WebLoadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		assertEquals(AdServer.url("/page"), shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		// The page's WebViewClient takes over tel: links and starts an ACTION_DIAL activity
		// instead of loading them.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		assertEquals(Intent.ACTION_DIAL, nextStartedActivity().getAction());
		// After a click, the timer no longer removes the splash: it is still attached 6 s later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertSame(content, second.getParent());

		// closed with its button, the splash is dismissed once: its timer is gone
		server.addAd(ad("s3", 1, 1, "/page", null));
		Recorder closed = new Recorder();
		FenberixMob.initInnerWindow(activity, closed, "3");
		await(() -> reports("SHOW").size() == 3);
		// After the close button is clicked, idling 6 s adds no second "dismissed".
		splash(content).findViewById(10000).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(List.of("ready", "present", "dismissed"), closed.events);
	}

	@Test
	public void imageBannerAndSplashAreNeitherPresentedNorReportedWhenTheirImageFails() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		server.addAd(ad("m1", 2, 1, "/page", "/img/gone-banner.png"));
		server.addAd(ad("m2", 2, 1, "/page", "/img/gone-splash.png"));
		Recorder banner = new Recorder();
		Recorder splash = new Recorder();

		FenberixMob.initInnerWindow(activity, banner, "1");
		FenberixMob.initInnerWindow(activity, splash, "3");
		// Both listeners stop at two events. settle then shows that nothing more arrives and that
		// no SHOW is reported for either ad.
		await(() -> banner.events.size() == 2 && splash.events.size() == 2);
		settle(300);
		assertEquals(List.of("ready", "failed:"), banner.events);
		assertEquals(List.of("ready", "failed:"), splash.events);
		assertTrue(reports("SHOW").isEmpty());
	}

	@Test
	@Config(qualifiers = "land")
	public void firstBannerInLandscapeIsShown() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		server.addAd(ad("l1", 1, 1, "/page", null));
		Recorder listener = new Recorder();

		FenberixMob.initInnerWindow(activity, listener, "1");
		await(() -> reports("SHOW").size() == 1);
		assertEquals(List.of("ready", "present"), listener.events);
	}

	@Test
	public void floatingBannerClosesAndFloatingInterstitialClicksThroughToTheWebPage() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		server.serveFile("/img/floating.png", PNG);
		server.addAd(ad("f1", 1, 1, "/page", null));
		server.addAd(ad("f2", 2, 1, "/page", "/img/floating.png"));
		Recorder listener = new Recorder();
		// The activity's own windows are counted first, so the ad window added next is at index
		// before.
		int before = windows().size();

		FenberixMob.initFloatingWindow(activity, listener, "1");
		await(() -> windows().size() == before + 1);
		// The floating banner asks for a ninth of the screen height; 1800 px gives 200.
		assertEquals(ScreenUtils.getScreenHeight(activity) / 9, lastAdRequest().get("height").getAsInt());
		// Id 10003 closes the floating banner and removes its window.
		windows().get(before).findViewById(10003).performClick();
		assertEquals(before, windows().size());

		FenberixMob.initFloatingWindow(activity, listener, "2");
		await(() -> windows().size() == before + 1);
		assertEquals(ScreenUtils.getScreenHeight(activity) / 2, lastAdRequest().get("height").getAsInt());
		// In the floating interstitial, id 10000 is the image. Clicking it removes the window and
		// starts an ACTION_VIEW activity on the ad url.
		ImageView image = windows().get(before).findViewById(10000);
		await(() -> image.getDrawable() != null);
		assertTrue(new File(cached("floating.png")).exists());
		image.performClick();
		assertEquals(before, windows().size());
		await(() -> reports("CLICK").size() == 1);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(AdServer.url("/page"), page.getDataString());
		// In the second round, "dismissed" comes before "click" because the window is removed
		// before the click is reported.
		assertEquals(List.of("ready", "present", "dismissed", "ready", "present", "dismissed", "click"), listener.events);
	}

	@Test
	public void floatingSplashShowsItsIconAndClosesAfterFiveSeconds() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		server.serveFile("/img/icon.png", PNG);
		server.addAd(ad("f3", 3, 1, "/page", "/img/icon.png"));
		Recorder listener = new Recorder();
		int before = windows().size();

		FenberixMob.initFloatingWindow(activity, listener, "3");
		await(() -> windows().size() == before + 1);
		// The floating splash asks for the full screen height, and its icon is already set when
		// its window appears.
		assertEquals(ScreenUtils.getScreenHeight(activity), lastAdRequest().get("height").getAsInt());
		assertNotNull(((ImageView) windows().get(before).findViewById(103)).getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(before, windows().size());
		assertEquals(List.of("ready", "present", "dismissed"), listener.events);

		// closed with its button, the splash is dismissed once: its timer is gone
		server.addAd(ad("f4", 1, 1, "/page", null));
		Recorder closed = new Recorder();
		FenberixMob.initFloatingWindow(activity, closed, "3");
		await(() -> windows().size() == before + 1);
		// Id 10005 is the floating splash's close button. After it is clicked, the 5 s timer
		// dismisses nothing more.
		windows().get(before).findViewById(10005).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of("ready", "present", "dismissed"), closed.events);
	}

	@Test
	public void downloadAdClickSavesAndPromptsTheApkAndItsLaterInstallIsReported() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		// The 300,000-byte APK has one nonzero byte, so the byte comparison catches truncated or
		// mixed-up content.
		byte[] apk = new byte[300_000];
		apk[12345] = 7;
		server.serveFile("/apk/game.apk", apk);
		// actionType 2 makes the click a download of the url. The package name is what the later
		// install broadcasts are matched against.
		JsonObject ad = ad("g1", 1, 2, "/apk/game.apk", null);
		ad.getAsJsonObject("adInfo").addProperty("packageName", "com.example.game");
		ad.getAsJsonObject("adInfo").addProperty("appId", "7");
		server.addAd(ad);
		// The saved file is named after the ad title plus ".apk". It is deleted first so a file
		// from an earlier run cannot pass the check.
		File saved = new File(FenberixMobConstants.apk_path, "Title g1.apk");
		saved.delete();

		FenberixMob.initInnerWindow(activity, new Recorder(), "2");
		await(() -> ShadowDialog.getLatestDialog() instanceof InterstitialAdDialog);
		// The click below goes to the close button's parent, the ad body, so the download starts
		// instead of the dialog closing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((View) closeButton(dialog.getWindow().getDecorView()).getParent()).performClick();
		await(() -> reports("DOWNLOAD").size() == 1);
		Intent[] started = new Intent[1];
		// A one-slot array carries the intent out of the lambda, and the wait ends at the first
		// started activity.
		await(() -> (started[0] = nextStartedActivity()) != null);
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install prompt points at the saved file, whose bytes match the served APK.
		assertEquals(saved, new File(install.getData().getPath()));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// The download's notification has made way for the one that opens the installer.
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only one notification is left, titled with the ad title.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("Title g1", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// An added package that is not the ad's is ignored. The ad's package being added and then
		// removed gives exactly one INSTALL and one UNINSTALL.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		await(() -> reports("UNINSTALL").size() == 1);
		settle(300);
		JsonObject click = reports("CLICK").get(0);
		for (String action : new String[] { "INSTALL", "UNINSTALL" }) {
			List<JsonObject> sent = reports(action);
			assertEquals(1, sent.size());
			// Each install report carries the clicked ad's mobsId and requestId, with retries 1.
			assertEquals(click.get("mobsId"), sent.get(0).get("mobsId"));
			assertEquals(click.get("requestId"), sent.get(0).get("requestId"));
			assertEquals(1, sent.get(0).get("retries").getAsInt());
		}
	}

	@Test
	public void failedApkDownloadLeavesNoFileNoPromptAndNoRecord() throws Exception {
		start(settings(true, true, 10, 15, "1"));
		JsonObject ad = ad("g2", 1, 2, "/apk/gone.apk", null);
		ad.getAsJsonObject("adInfo").addProperty("packageName", "com.example.gone");
		ad.getAsJsonObject("adInfo").addProperty("appId", "8");
		server.addAd(ad);

		FenberixMob.initInnerWindow(activity, new Recorder(), "2");
		// As above, the click on the close button's parent starts the download.
		await(() -> ShadowDialog.getLatestDialog() instanceof InterstitialAdDialog);
		((View) closeButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getParent()).performClick();
		// The notification of the running download goes once it has failed.
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification shows while fetching and is removed once the download fails.
		assertEquals(1, shadowOf(notifications).size());
		await(() -> shadowOf(notifications).size() == 0);

		// Three hits on the unserved APK show that the download is tried three times.
		assertEquals(3, server.hits("/apk/gone.apk"));
		assertFalse(new File(FenberixMobConstants.apk_path, "Title g2.apk").exists());
		// There is no install prompt, and a later install of that package reports nothing because
		// no record was kept.
		assertNull(nextStartedActivity());
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gone")));
		settle(300);
		assertTrue(reports("INSTALL").isEmpty());
	}

	@Test
	public void pollingAlarmsShowAnAdAtMostOnceInFiveMinutes() throws Exception {
		start(settings(true, true, 10, 15, "1"));

		// Firing the self alarm makes the second /get, after the settings request at start. It
		// asks for one of the three ad types with retries 2.
		fire("self_polling_broadcast_action");
		await(() -> server.received("/get").size() == 2);
		JsonObject request = lastAdRequest();
		assertTrue(List.of("1", "2", "3").contains(request.get("mobsType").getAsString()));
		assertEquals(2, request.get("retries").getAsInt());

		// The user alarm right after sends no request, because the last showing is still within
		// five minutes.
		fire("user_broadcast_action");
		settle(500);
		assertEquals(2, server.received("/get").size());

		// The start time is moved back 301,000 ms, just past five minutes (300,000 ms), so the
		// next user alarm asks again, with retries 1.
		PrefUtils.putLong(activity, "POLLING_STARTTIME", System.currentTimeMillis() - 301_000L);
		fire("user_broadcast_action");
		await(() -> server.received("/get").size() == 3);
		assertEquals(1, lastAdRequest().get("retries").getAsInt());
	}

	@Test
	public void pushOffShowsNothingAndTheSetAlarmRestartsPollingOnceItIsBackOn() throws Exception {
		// Both push flags are off and both intervals are 0.
		start(settings(false, false, 0, 0, "1"));
		server.addAd(ad("o1", 1, 1, "/page", null));

		// Six show calls over every type and both window kinds send no /get besides the settings
		// request, and self polling stays off.
		for (String type : new String[] { "1", "2", "3" }) {
			FenberixMob.initInnerWindow(activity, new Recorder(), type);
			FenberixMob.initFloatingWindow(activity, new Recorder(), type);
		}
		settle(500);
		assertEquals(1, server.received("/get").size());
		assertFalse(FenberixMobConstants.SELF_IS_START);

		server.setSettings(settings(true, true, 10, 15, "1"));
		// Firing the set alarm fetches the settings again, now with both flags on. That starts
		// both pollings, and the settings request is the one with an empty mobsType.
		fire("set_broadcast_action");
		await(() -> FenberixMobConstants.SELF_IS_START && FenberixMobConstants.USER_IS_START);
		assertEquals("", lastAdRequest().get("mobsType").getAsString());
		// the set task ends once polling is back: no set alarm or receiver, each polling receiver once
		assertNull(alarm("set_broadcast_action"));
		assertEquals(0, receivers(SetReceiver.class));
		assertEquals(1, receivers(SelfReceiver.class));
		assertEquals(1, receivers(UserReceiver.class));
		assertFalse(FenberixMobConstants.SETTASK_IS_ON);
	}

	/**
	 * Counts the receivers registered on the application whose class is type.
	 */
	private long receivers(Class<?> type) {
		return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> type.isInstance(w.broadcastReceiver)).count();
	}

	/**
	 * Settings go to the server before the activity is built, because onCreate calls initSdk,
	 * which requests them. The wait ends once the reply has started self polling or turned the set
	 * task on.
	 */
	private void start(JsonObject settings) throws Exception {
		server.setSettings(settings);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		await(() -> FenberixMobConstants.SELF_IS_START || FenberixMobConstants.SETTASK_IS_ON);
	}

	/**
	 * Builds one ad as the server returns it. adType 3 puts the image under iconUrl and other
	 * types under imageUrl. The title "Title <id>" is the text tests look for in dialogs,
	 * notifications and APK names.
	 */
	private static JsonObject ad(String id, int adType, int actionType, String url, String image) {
		JsonObject info = new JsonObject();
		info.addProperty("adType", adType);
		info.addProperty("actionType", actionType);
		info.addProperty("title", "Title " + id);
		info.addProperty("description", "Text " + id);
		info.addProperty("url", AdServer.url(url));
		if (image != null) {
			info.addProperty(adType == 3 ? "iconUrl" : "imageUrl", AdServer.url(image));
		}
		JsonObject ad = new JsonObject();
		ad.addProperty("adId", id);
		ad.add("adInfo", info);
		return ad;
	}

	/**
	 * Returns the /report bodies with the given action, in the order the server got them.
	 */
	private List<JsonObject> reports(String action) {
		return server.received("/report").stream().filter(r -> r.get("action").getAsString().equals(action))
				.collect(Collectors.toList());
	}

	/**
	 * Throws IndexOutOfBoundsException when no /get was received.
	 */
	private JsonObject lastAdRequest() {
		List<JsonObject> gets = server.received("/get");
		return gets.get(gets.size() - 1);
	}

	/**
	 * A missing alarm fails the test with AssertionError instead of passing silently.
	 */
	private void fire(String action) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
		if (alarm == null) {
			throw new AssertionError("no alarm for " + action);
		}
		shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// An alarm is matched by the action of the intent its PendingIntent wraps, and the
			// first match wins.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Each call takes the started intent off Robolectric's queue, so a second call returns the
	 * next one, or null.
	 */
	private Intent nextStartedActivity() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Floating ads are added through the application's WindowManager, so its shadow lists them
	 * with the activity's windows.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl shadow = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		return shadow.getViews();
	}

	private static HlgAdView splash(ViewGroup content) {
		return (HlgAdView) content.getChildAt(content.getChildCount() - 1);
	}

	private static ImageButton closeButton(View root) {
		return find(root, ImageButton.class);
	}

	/**
	 * Searches depth-first in pre-order and returns the first match, the root itself included, or
	 * null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String cached(String name) {
		return FenberixMobConstants.pic_path + File.separator + name;
	}

	/** Records the listener calls in order. */
	static class Recorder implements MobShowListener {
		final List<String> events = new ArrayList<>();

		public void onHlgReady() {
			events.add("ready");
		}

		public void onHlgPresent() {
			events.add("present");
		}

		/**
		 * With an empty reason the event is just "failed:", and a null reason gives "failed:null".
		 */
		public void onHlgFailed(String reason) {
			events.add("failed:" + reason);
		}

		public void onHlgDismissed() {
			events.add("dismissed");
		}

		public void onHlgClick() {
			events.add("click");
		}
	}
}
