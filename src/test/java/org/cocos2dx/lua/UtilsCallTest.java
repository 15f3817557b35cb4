/*
 * Calls UtilsCall's static jobs the way Lua does, on an AppActivity that Robolectric builds and
 * starts. The results are read from three places: the messages recorded by Cocos2dxLuaJavaBridge,
 * Robolectric shadows of system services, and the requests recorded by the WXAPI that
 * AppActivity.getWXAPI returns. Messages to Lua are posted to the GL thread, so luaMessages waits
 * for that thread before reading them. The WeChat tests first register the com.tencent.mm package,
 * except the test that checks what happens without it and the pay test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** UtilsCall's jobs called as Lua calls them, on the AppActivity that Android starts. */
@RunWith(RobolectricTestRunner.class)
public class UtilsCallTest {
	/**
	 * Assigned anew in every setUp, so each test works on its own started activity.
	 */
	private AppActivity activity;

	@Before
	public void setUp() {
		// The activity is built and started before initUtilsCall runs.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		UtilsCall.initUtilsCall();
		// Clearing the recorded messages makes the counts in each test start at zero.
		Cocos2dxLuaJavaBridge.clear();
	}

	@Test
	public void getCopyHandsLuaTheClipboardTextSetBySetCopy() throws Exception {
		// Before anything has been copied, this call still answers Lua, with "{}".
		UtilsCall.getCopy(3);
		UtilsCall.setCopy("房间 8850");
		UtilsCall.getCopy(4);
		List<String> messages = luaMessages();

		assertEquals(2, messages.size());
		assertEquals("{}", messages.get(0));
		// The copied text, Chinese characters included, comes back under "value" in the second
		// message.
		assertEquals("房间 8850", new JSONObject(messages.get(1)).getString("value"));
	}

	@Test
	public void getNetStatusGivesTheActiveNetworkTypeOrMinusOneWithNone() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made active, so the result is its type constant.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, UtilsCall.getNetStatus());

		// With no active network the method answers -1 rather than failing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, UtilsCall.getNetStatus());
	}

	@Test
	public void getBatteryValueGivesPercentOfScaleFromTheStickyBroadcast() {
		// No battery broadcast has been sent yet, so there is no reading and the answer is -1.
		assertEquals(-1, UtilsCall.getBatteryValue());

		// The sticky broadcast is read as percent of scale: 37 * 100 / 50 = 74.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
		assertEquals(74, UtilsCall.getBatteryValue());
	}

	@Test
	public void exitGameFinishesTheActivityAndEndsTheProcess() {
		// exitGame both finishes the activity and kills this process, which ShadowProcess records
		// instead of ending the test run.
		UtilsCall.exitGame();

		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void wchatLoginSendsAnAuthRequestCarryingTheGameName() throws Exception {
		// The package manager now reports com.tencent.mm as installed, which is what the test
		// without it shows to be required.
		installWeChat();
		UtilsCall.wchatLogin("xcsg", "snsapi_userinfo", 9);

		SendAuth.Req req = (SendAuth.Req) onlyRequest();
		// The scope and the game name come back as the request's scope and state, and login sends
		// nothing to Lua.
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("xcsg", req.state);
		assertTrue(luaMessages().isEmpty());
	}

	@Test
	public void shearLinkSendsTheWebPageWithTheLauncherIconAsThumbnail() throws Exception {
		installWeChat();
		UtilsCall.shearLink("http://game.example/invite?room=8850", "Join", "Room 8850", 1, 5);

		SendMessageToWX.Req req = (SendMessageToWX.Req) onlyRequest();
		assertTrue(req.transaction.startsWith("webpage"));
		// A scene argument of 1 is expected to give the timeline scene; the share test below
		// expects 0 to give a chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://game.example/invite?room=8850", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Join", req.message.title);
		assertEquals("Room 8850", req.message.description);
		// The thumbnail is checked by decoding it, and it must be 120 by 120 pixels.
		assertSize(120, 120, req.message.thumbData);
	}

	@Test
	public void shareSceneSendsTheImageFileToAChatWithAThumbnail() throws Exception {
		installWeChat();
		// A 300 by 200 bitmap is written as a PNG to the cache, so the shared image has a known
		// size to check.
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		File file = new File(activity.getCacheDir(), "scene.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		UtilsCall.shareScene(file.getPath(), "Result", "Round 3", 0);

		SendMessageToWX.Req req = (SendMessageToWX.Req) onlyRequest();
		assertTrue(req.transaction.startsWith("img"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The image data decodes back to 300 by 200, so the image is sent at full size while the
		// thumbnail is scaled to 120 by 120.
		assertSize(300, 200, ((WXImageObject) req.message.mediaObject).imageData);
		assertSize(120, 120, req.message.thumbData);
	}

	@Test
	public void withoutWeChatInstalledLoginAndSharesSendNothing() throws Exception {
		UtilsCall.wchatLogin("xcsg", "snsapi_userinfo", 9);
		UtilsCall.shearLink("http://game.example/invite", "Join", "Room", 1, 5);
		// The image file does not exist, and the call must still end without sending anything.
		UtilsCall.shareScene(new File(activity.getCacheDir(), "none.png").getPath(), "Result", "Round", 0);

		assertTrue(requests().isEmpty());
		assertTrue(luaMessages().isEmpty());
	}

	@Test
	public void wchatPaySendsAPayRequestFromItsArguments() {
		// The arguments are, in order, appId, nonceStr, sign, timeStamp, prepayId and partnerId;
		// the test registers no WeChat package and still expects one request.
		UtilsCall.wchatPay("wxapp", "nonce1", "sign1", "1700000000", "prepay1", "mch1");

		PayReq req = (PayReq) onlyRequest();
		assertEquals("wxapp", req.appId);
		assertEquals("mch1", req.partnerId);
		assertEquals("prepay1", req.prepayId);
		// packageValue is not an argument; it is always the fixed "Sign=WXPay".
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("nonce1", req.nonceStr);
		assertEquals("1700000000", req.timeStamp);
		assertEquals("sign1", req.sign);
	}

	private void installWeChat() {
		// Only the package name is set; that is enough for the package manager to report the
		// package as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
	}

	private static List<BaseReq> requests() {
		// The cast assumes getWXAPI returns the StandInWXAPI, whose sentRequests list records each
		// request.
		return ((WXAPIFactory.StandInWXAPI) AppActivity.getWXAPI()).sentRequests();
	}

	private static BaseReq onlyRequest() {
		List<BaseReq> sent = requests();
		// Exactly one request must have been sent, so a duplicate send fails here.
		assertEquals(1, sent.size());
		return sent.get(0);
	}

	/** What reached Lua once the GL thread has run every task queued before this call. */
	private static List<String> luaMessages() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AppActivity.getInstance().runOnGLThread(done::countDown);
		// If the GL thread does not run the latch within 5 seconds, the test fails instead of
		// reading a partial list.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return Cocos2dxLuaJavaBridge.messages();
	}

	private static void assertSize(int width, int height, byte[] image) {
		assertNotNull(image);
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		// Width and height are compared as one list, so a failure shows both dimensions at once.
		assertEquals(Arrays.asList(width, height), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
	}
}
