/*
 * Drives XtsgSfs's static methods against a GameServer on loopback TCP and checks two streams: the
 * JSON strings that reach Lua, and the cmd and params of the requests the server receives. Both
 * streams fill on other threads, so every check polls: awaitLua waits for a message count,
 * awaitRequests waits for a request count, and syncLua waits for an answer to a lobby command sent
 * last. Each test starts with a new activity, a new server and an empty message list. tearDown
 * destroys the client before stopping the server.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/**
 * XtsgSfs called as Lua calls it, against the stand-in game server over loopback TCP; what reaches Lua is
 * read from the engine stand-in's message list.
 */
@RunWith(RobolectricTestRunner.class)
public class XtsgSfsTest {
	/**
	 * This one limit bounds every poll and every wait on the server.
	 */
	private static final long WAIT_MS = 5000;
	private static final String HOST = "127.0.0.1";
	private static final int LUA_ID = 7;
	/**
	 * The fourth argument of connectSfs; it comes back as "id" in the connect, login and
	 * connection-lost messages.
	 */
	private static final int SFS_ID = 3;
	/**
	 * The message that Lua receives for the server's S8850_216 command; syncLua uses it to mark
	 * that earlier commands have been handled.
	 */
	private static final String LOBBY = "{\"cmd\":\"S8850_216\"}";

	private GameServer server;
	private int port;

	@Before
	public void setUp() {
		Robolectric.buildActivity(AppActivity.class).setup();
		Cocos2dxLuaJavaBridge.clear();
		server = new GameServer();
		port = server.start();
	}

	@After
	public void tearDown() throws Exception {
		XtsgSfs.distoryCommunication();
		server.stop();
		// let the GL thread finish what was posted before the next test clears the messages
		CountDownLatch drained = new CountDownLatch(1);
		AppActivity.getInstance().runOnGLThread(drained::countDown);
		drained.await(WAIT_MS, TimeUnit.MILLISECONDS);
	}

	@Test
	public void connectSfsReportsFailureThenSuccessOnceWithItsId() throws Exception {
		int closedPort;
		// The port is bound and then released, so nothing listens on it and the first connect
		// fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		XtsgSfs.connectSfs(LUA_ID, HOST, closedPort, 1);
		awaitLua(1);
		// the same client reconnects, with the listeners it already has
		XtsgSfs.connectSfs(LUA_ID, HOST, port, 2);
		awaitLua(2);
		// The server must know the client before syncLua can send it the lobby command.
		registerWithServer();
		// Each outcome appears once, so listeners added by the first connect are not fired twice
		// on the second.
		assertEquals(Arrays.asList(msg("CONNECT_FAIL", 1), msg("CONNECT_SUCCESS", 2), LOBBY),
				syncLua());
	}

	@Test
	public void loginReportsFailureForAnEmptyUserThenSuccess() throws Exception {
		connect();
		XtsgSfs.login("", "pw", "xtsg");
		XtsgSfs.login("tom", "pw", "xtsg");
		// An empty user name fails with code 6 and id 3, and the later valid login still succeeds.
		assertEquals(Arrays.asList(msg("CONNECT_SUCCESS", SFS_ID), "{\"cmd\":\"LOGIN_FAIL\",\"id\":3,\"code\":6}",
				msg("LOGIN_SUCCESS", SFS_ID)), awaitLua(3));
	}

	@Test
	public void requestMethodsReachTheServerWithTheirCmdAndParams() throws Exception {
		loggedIn();
		XtsgSfs.getGameInfoMode();
		// The six arguments become, in order, iscreate, timesIdx, ftype, sealType, sitType and
		// rnum.
		XtsgSfs.createRoomMode(true, 2, 1, 0, 3, 4);
		XtsgSfs.isInRoomMode();
		XtsgSfs.getRoomInfoMode();
		XtsgSfs.inRoomReadyMode();
		XtsgSfs.userAskDismissMode();
		XtsgSfs.acceptDismissMode(false);
		XtsgSfs.userExitRoomMode();
		XtsgSfs.nMsgMode("hi");
		XtsgSfs.speak(2, "hello all");
		XtsgSfs.stakeMode(5);
		XtsgSfs.openMode(1);
		XtsgSfs.getUserCardMode();
		XtsgSfs.sendPassCard();
		XtsgSfs.askEnterLobbyRoomMode();
		// The requests are sent in call order, and the expected list below relies on the server
		// recording them in that same order.
		awaitRequests(15);
		assertEquals(Arrays.asList(line("C8850_201"),
				line("C8850_101", "iscreate", true, "timesIdx", 2, "ftype", 1, "sealType", 0, "sitType", 3, "rnum", 4),
				line("C8850_209"), line("C8850_204"), line("C8850_202"), line("C8850_205"),
				line("C8850_206", "isAccept", false), line("C8850_102"), line("C8850_203", "msg", "hi"),
				line("C8850_210", "type", 2, "txt", "hello all"), line("CR8850_502", "fraction", 5),
				line("CR8850_504", "open", 1), line("C8850_208"), line("CR8850_516"), line("C8850_213")),
				requestLines());
	}

	@Test
	public void roomRequestsWaitForLoginOrHeartbeatAndTheHeartbeatIsAnswered() throws Exception {
		connect();
		registerWithServer();
		XtsgSfs.getGameInfoMode(); // connected, but no login or heartbeat yet
		// The server's heartbeat gets the answer C8850_HH1, and it adds no message for Lua.
		server.send("S8850_HH1", new SFSObject());
		// The room request made before any login or heartbeat produced CONNECTION_LOST and sent no
		// request.
		assertEquals(Arrays.asList(msg("CONNECT_SUCCESS", SFS_ID), msg("CONNECTION_LOST", SFS_ID),
				LOBBY), syncLua());
		assertNotNull(server.awaitRequest("C8850_HH1", WAIT_MS));
		XtsgSfs.getGameInfoMode(); // the heartbeat restarted the clock
		assertNotNull(server.awaitRequest("C8850_201", WAIT_MS));
		// Only three requests reached the server, which confirms that the first getGameInfoMode
		// sent nothing.
		assertEquals(Arrays.asList(line("C8850_213"), line("C8850_HH1"), line("C8850_201")), requestLines());
	}

	@Test
	public void serverCommandsReachLuaAsFlatJson() throws Exception {
		loggedIn();
		// Parallel arrays are flattened into keys "name_N", counted from 1, with userSize set to
		// their length (2). headUrl values are URL-encoded ("a b" becomes "a+b", "c&d" becomes
		// "c%26d"), and a gold value above the int range is kept whole.
		server.send("S8850_206", sfs("chair", new int[] { 3, 1 }, "uid", new int[] { 11, 12 },
				"ready", new int[] { 1, 0 }, "online", new int[] { 1, 1 }, "nick", new String[] { "ann", "bo" },
				"ipArr", new String[] { "10.0.0.1", "10.0.0.2" }, "gold", new long[] { 5, 6000000000L },
				"head", new int[] { 1, 2 }, "headUrl", new String[] { "a b", "c&d" }, "hid", 9, "roomId", 100,
				"gameplay", 1, "topMultiple", 8, "gameModel", 2, "rate", 10, "allTimes", 6, "roomCount", 4,
				"status", 0, "backup", "x"));
		// For S8850_211, the array lengths become userSize (chairs), pCardSize (hcards), cardSize
		// (cards) and dissolveSize (disArr).
		SFSObject cards = sfs("pchair", 1, "hchair", 2, "ctrlChair", 1, "multiple", 4, "isDismiss", false,
				"cardNum", 3, "hcards", new int[] { 7, 8 }, "disArr", new String[] { "ann", "bo" },
				"cards", new int[] { 9 }, "chairs", new int[] { 1, 2 }, "cardNums", new int[] { 3, 5 });
		server.send("S8850_211", cards);
		// The same object is sent again with isDismiss true; only that message is expected to
		// carry the disArr_N entries.
		cards.putBool("isDismiss", true);
		server.send("S8850_211", cards);
		List<String> lua = syncLua();
		// The first two messages come from loggedIn and are skipped.
		assertEquals(Arrays.asList("{\"userSize\":2,"
				+ "\"chair_1\":3,\"uid_1\":11,\"ready_1\":1,\"online_1\":1,\"nick_1\":\"ann\",\"ipArr_1\":\"10.0.0.1\","
				+ "\"gold_1\":5,\"head_1\":1,\"headUrl_1\":\"a+b\","
				+ "\"chair_2\":1,\"uid_2\":12,\"ready_2\":0,\"online_2\":1,\"nick_2\":\"bo\",\"ipArr_2\":\"10.0.0.2\","
				+ "\"gold_2\":6000000000,\"head_2\":2,\"headUrl_2\":\"c%26d\","
				+ "\"cmd\":\"S8850_206\",\"hid\":9,\"roomId\":100,\"gameplay\":1,\"topMultiple\":8,\"gameModel\":2,"
				+ "\"rate\":10,\"allTimes\":6,\"roomCount\":4,\"status\":0,\"backup\":\"x\"}",
				userCards(false, ""),
				userCards(true, "\"disArr_1\":\"ann\",\"disArr_2\":\"bo\","),
				LOBBY), lua.subList(2, lua.size()));
	}

	@Test
	public void unknownCommandsAndMessagesMissingAFieldAreDropped() throws Exception {
		loggedIn();
		server.send("S8850_S06", sfs("chair", 2, "uid", 11, "roomId", 100, "head", 3, "gold", 5L, "nick", "ann",
				"ip", "10.0.0.1", "cardNums", 17)); // no headUrl
		server.send("S8850_204", sfs("s", 1)); // not handled
		server.send("S8850_205", sfs("s", 1));
		List<String> lua = syncLua();
		// The message missing headUrl and the unhandled S8850_204 both vanish, while S8850_205 is
		// passed through with its fields.
		assertEquals(Arrays.asList("{\"cmd\":\"S8850_205\",\"s\":1}", LOBBY),
				lua.subList(2, lua.size()));
	}

	@Test
	public void lostConnectionIsReportedAndLaterRequestsAnswerIt() throws Exception {
		loggedIn();
		// Closing the server side of the socket makes the client send CONNECTION_LOST as the third
		// message.
		server.closeClients();
		awaitLua(3);
		// After the loss, a room request gets another CONNECTION_LOST instead of being sent.
		XtsgSfs.getGameInfoMode();
		assertEquals(Arrays.asList(msg("CONNECT_SUCCESS", SFS_ID), msg("LOGIN_SUCCESS", SFS_ID),
				msg("CONNECTION_LOST", SFS_ID), msg("CONNECTION_LOST", SFS_ID)), awaitLua(4));
	}

	@Test
	public void distoryCommunicationClosesTheClientAndTheNextConnectStartsFresh() throws Exception {
		loggedIn();
		XtsgSfs.distoryCommunication();
		XtsgSfs.connectSfs(LUA_ID, HOST, port, 5);
		awaitLua(3);
		// Between LOGIN_SUCCESS and CONNECT_SUCCESS 5 there is no message, so destroying the
		// client sends nothing to Lua.
		XtsgSfs.getGameInfoMode(); // the new instance has not logged in
		assertEquals(Arrays.asList(msg("CONNECT_SUCCESS", SFS_ID), msg("LOGIN_SUCCESS", SFS_ID),
				msg("CONNECT_SUCCESS", 5), msg("CONNECTION_LOST", 5)), awaitLua(4));
	}

	@Test
	public void getRoomVarGivesRoomInfoToLua() throws Exception {
		connect();
		XtsgSfs.getRoomVar();
		// A connection alone is enough; the room info message carries only its cmd.
		assertEquals(Arrays.asList(msg("CONNECT_SUCCESS", SFS_ID), "{\"cmd\":\"GET_ROOM_INFO\"}"), awaitLua(2));
	}

	@Test
	public void updateOnlineModeSendsOnlyForAPlayerInAGameRoom() throws Exception {
		loggedIn();
		XtsgSfs.updateOnlineMode(false); // no room yet
		server.sendRoomJoin(false, true);
		syncLua();
		XtsgSfs.updateOnlineMode(false); // not a game room
		server.sendRoomJoin(true, false);
		syncLua();
		XtsgSfs.updateOnlineMode(false); // not a player
		server.sendRoomJoin(true, true);
		syncLua();
		// Only this call, made after a join as a player into a game room, sends C8850_211.
		XtsgSfs.updateOnlineMode(true);
		// The lobby request goes last, so once two requests have arrived, any request the earlier
		// calls had sent would already be in the list.
		XtsgSfs.askEnterLobbyRoomMode();
		awaitRequests(2);
		assertEquals(Arrays.asList(line("C8850_211", "isOnline", true), line("C8850_213")), requestLines());
	}

	@Test
	public void sendPlayCardReadsItsJsonArgument() throws Exception {
		loggedIn();
		// The JSON key "cardsNew" is sent as "cardNew".
		XtsgSfs.sendPlayCard("{\"cards\":[3,17],\"cardsNew\":[5]}");
		XtsgSfs.sendPlayCard("{\"cards\":[]}");
		// Both an empty cards array and text that is not JSON still send CR8850_515, with empty
		// params.
		XtsgSfs.sendPlayCard("not json");
		awaitRequests(3);
		assertEquals(Arrays.asList(line("CR8850_515", "cards", new int[] { 3, 17 }, "cardNew", new int[] { 5 }),
				line("CR8850_515"), line("CR8850_515")), requestLines());
	}

	private static String userCards(boolean isDismiss, String disArr) {
		// The disArr entries are inserted just before dissolveSize; dissolveSize is 2 even when
		// they are absent.
		return "{\"cmd\":\"S8850_211\",\"pchair\":1,\"hchair\":2,\"ctrlChair\":1,\"multiple\":4,\"isDismiss\":"
				+ isDismiss + ",\"cardNum\":3," + disArr + "\"dissolveSize\":2,"
				+ "\"chairs_1\":1,\"cardNums_1\":3,\"chairs_2\":2,\"cardNums_2\":5,\"userSize\":2,"
				+ "\"hcards_1\":7,\"hcards_2\":8,\"pCardSize\":2,\"cards_1\":9,\"cardSize\":1}";
	}

	private void connect() throws Exception {
		XtsgSfs.connectSfs(LUA_ID, HOST, port, SFS_ID);
		// The first message to Lua must be the success message carrying SFS_ID.
		assertEquals(msg("CONNECT_SUCCESS", SFS_ID), awaitLua(1).get(0));
	}

	/** Connected and logged in; the server has answered, so it knows the client. */
	private void loggedIn() throws Exception {
		connect();
		XtsgSfs.login("tom", "pw", "xtsg");
		// The login answer must be the second message, right after the connect message.
		assertEquals(msg("LOGIN_SUCCESS", SFS_ID), awaitLua(2).get(1));
	}

	/** A room-less request the server has received, so it knows the client. */
	private void registerWithServer() throws Exception {
		XtsgSfs.askEnterLobbyRoomMode();
		assertNotNull(server.awaitRequest("C8850_213", WAIT_MS));
	}

	/** Everything the server sent before has been handled once the lobby answer reaches Lua. */
	private List<String> syncLua() throws Exception {
		// Earlier syncLua calls already left LOBBY messages in the list, so the wait is for the
		// count to grow, not for LOBBY to appear.
		int before = Collections.frequency(Cocos2dxLuaJavaBridge.messages(), LOBBY);
		server.send("S8850_216", new SFSObject());
		return await(() -> {
			List<String> all = Cocos2dxLuaJavaBridge.messages();
			return Collections.frequency(all, LOBBY) > before ? all : null;
		}, "the lobby answer");
	}

	private static List<String> awaitLua(int count) throws Exception {
		return await(() -> {
			List<String> all = Cocos2dxLuaJavaBridge.messages();
			// The whole list is returned once it holds at least count messages; callers compare
			// exact lists to catch any extra messages.
			return all.size() >= count ? all : null;
		}, count + " messages to Lua");
	}

	private void awaitRequests(int count) throws Exception {
		// TRUE serves only as a non-null value that ends the poll.
		await(() -> server.requests().size() >= count ? Boolean.TRUE : null, count + " requests");
	}

	private static <T> T await(Callable<T> poll, String what) throws Exception {
		// A null from poll means "not yet"; polling repeats every 10 ms until the deadline.
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			T value = poll.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		// fail throws, so the return below is never reached; the failure message includes
		// everything Lua has received.
		fail("timed out waiting for " + what + "; Lua got " + Cocos2dxLuaJavaBridge.messages());
		return null;
	}

	private static String msg(String cmd, int id) {
		// For example, msg("CONNECT_SUCCESS", 3) gives {"cmd":"CONNECT_SUCCESS","id":3}.
		return "{\"cmd\":\"" + cmd + "\",\"id\":" + id + "}";
	}

	private List<String> requestLines() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (GameServer.Request r : server.requests()) {
			// Each request becomes "cmd paramsJson", the same shape that line builds for the
			// expected values.
			lines.add(r.cmd + " " + r.params.toJson());
		}
		return lines;
	}

	private static String line(String cmd, Object... keysAndValues) throws Exception {
		// The expected params are passed through SFSObject.toJson as well, so key order and number
		// formatting match those of requestLines.
		return cmd + " " + sfs(keysAndValues).toJson();
	}

	private static SFSObject sfs(Object... keysAndValues) {
		SFSObject obj = new SFSObject();
		// Arguments alternate key and value; an odd count fails with an index error at the last
		// key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(obj, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return obj;
	}

	private static void put(ISFSObject obj, String key, Object value) {
		// Each Java type picks the matching typed put; boxed Integer and Long values keep the int
		// and long cases apart.
		if (value instanceof Boolean) {
			obj.putBool(key, (Boolean) value);
		} else if (value instanceof Integer) {
			obj.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			obj.putLong(key, (Long) value);
		} else if (value instanceof String) {
			obj.putUtfString(key, (String) value);
		} else if (value instanceof int[]) {
			List<Integer> list = new ArrayList<Integer>();
			for (int v : (int[]) value) {
				list.add(v);
			}
			obj.putIntArray(key, list);
		} else if (value instanceof long[]) {
			List<Long> list = new ArrayList<Long>();
			for (long v : (long[]) value) {
				list.add(v);
			}
			obj.putLongArray(key, list);
		} else {
			// Any value not matched above is cast to String[], so other types fail here with a
			// ClassCastException.
			obj.putUtfStringArray(key, Arrays.asList((String[]) value));
		}
	}
}
