// Start example, run by the start command (not part of the test suite): it does the part of the cocos2d-x
// engine and the game's Lua scripts, which are not part of this project. Android starts AppActivity (under
// Robolectric) with the stand-in ad server and the stand-in game server on loopback; then the bridge is
// called as Lua would call it, and each message handed back to Lua is printed as lua[<function id>] <message>.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.smartfoxserver.v2.entities.data.SFSObject;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UtilsCall;
import org.cocos2dx.lua.XtsgSfs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		AdServer ads = new AdServer();
		ads.start();
		GameServer game = new GameServer();
		int port = game.start();
		try {
			AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
			// The device's battery state, which the Robolectric device has none of until it is sent.
			activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
			UtilsCall.initUtilsCall();

			XtsgSfs.connectSfs(1, "127.0.0.1", port, 1);
			awaitLua("CONNECT_SUCCESS");
			XtsgSfs.login("player1", "secret", "xtsg");
			awaitLua("LOGIN_SUCCESS");

			XtsgSfs.getGameInfoMode();
			game.awaitRequest("C8850_201", 5000);
			SFSObject info = new SFSObject();
			info.putInt("ucount", 3);
			info.putUtfString("payCoast", "2");
			game.send("S8850_201", info);
			awaitLua("S8850_201");

			XtsgSfs.inRoomReadyMode();
			game.awaitRequest("C8850_202", 5000);
			SFSObject ready = new SFSObject();
			ready.putInt("chair", 1);
			ready.putInt("uid", 1001);
			game.send("S8850_202", ready);
			awaitLua("S8850_202");

			UtilsCall.setCopy("room 8850");
			UtilsCall.getCopy(2);
			awaitLua("room 8850");
			System.out.println("getNetStatus() -> " + UtilsCall.getNetStatus());
			System.out.println("getBatteryValue() -> " + UtilsCall.getBatteryValue());

			XtsgSfs.distoryCommunication();
		} finally {
			game.stop();
			ads.stop();
		}
	}

	/** Waits until a message holding the text has reached Lua; the main looper runs the ad SDK's replies. */
	private static void awaitLua(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String msg : Cocos2dxLuaJavaBridge.messages()) {
				if (msg.contains(text)) {
					return;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		throw new AssertionError("no message with " + text + " reached Lua");
	}
}
