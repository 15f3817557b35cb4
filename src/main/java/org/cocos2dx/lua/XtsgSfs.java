/*
 * Connects a Cocos2d-x app to a SmartFoxServer game server and relays traffic between the server
 * and a Lua callback. connectSfs must run first: it creates the shared instance, stores the Lua
 * callback id and the connection id, then connects. The static request methods build SFSObject
 * parameters and send extension requests through the shared client. Server events come back
 * through dispatch, which routes connection and login events and each extension command to its own
 * handler. Most handlers copy the server fields into a flat JSON string, turning each array into
 * numbered keys plus a count, and pass it to the Lua callback on the GL thread. _lastTime is
 * refreshed on login and on every heartbeat, and room-bound requests are refused once it is more
 * than three minutes old.
 */
package org.cocos2dx.lua;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * Registered with the SmartFox client as the listener for connection, login and extension events.
 * The static fields hold one shared instance, and the static methods work through it.
 */
public class XtsgSfs implements IEventListener {
	/**
	 * Shared client, built by initSfs and set back to null by destorySfs. login and
	 * updateOnlineMode use it directly, so connectSfs must have run before them.
	 */
	private static SmartFox _sfsClient = null;
	/**
	 * Shared instance, created lazily by getInstance or connectSfs and cleared by
	 * distoryCommunication. The static request methods dereference it without a check, so they
	 * need connectSfs to have run first.
	 */
	private static XtsgSfs _instense;
	/**
	 * Lua handle that callLuaFunctionWithString invokes for every message. Each connectSfs call
	 * overwrites it, so only the latest callback receives messages.
	 */
	private static int _luaFunctionId;
	/**
	 * Echoed as "id" in the connection and login status messages so the Lua side can tell which
	 * connection a status belongs to.
	 */
	private static int _sfsId;
	/**
	 * Time in milliseconds of the last login success or heartbeat. A new instance starts at 0, so
	 * currentTimeMillis minus 0 is far beyond 180000 and sendRequset reports a lost connection
	 * until loginSuccess sets it.
	 */
	private long _lastTime;

	/**
	 * Creates the shared instance lazily. connectSfs makes the same null check, so whichever of
	 * the two runs first creates it.
	 */
	public static XtsgSfs getInstance() {
		if (null == _instense) {
			_instense = new XtsgSfs();
		}
		return _instense;
	}

	/**
	 * Called by the SmartFox client for every event type that initSfs registered. It compares the
	 * type string and reads that event's arguments map.
	 */
	@Override
	public void dispatch(BaseEvent evt) throws SFSException {
		Map<String, Object> map = evt.getArguments();
		if (evt.getType().equals("connection")) {
			// The connection event carries a Boolean "success" that picks between the
			// CONNECT_SUCCESS and CONNECT_FAIL messages sent to Lua.
			Boolean success = (Boolean) map.get("success");
			if (success) {
				connectSuccess();
			} else {
				connectFail();
			}
		} else if (evt.getType().equals("login")) {
			loginSuccess();
		} else if (evt.getType().equals("loginError")) {
			// errorCode is parsed from its string form, so any numeric argument type works. For
			// example, a value of 2 gives "2" and then the short 2.
			short errorCode = Short.parseShort(map.get("errorCode").toString());
			loginFail(errorCode);
		} else if (evt.getType().equals("roomJoin")
				|| evt.getType().equals("roomJoin")
				|| evt.getType().equals("roomJoinError")
				|| evt.getType().equals("userEnterRoom")
				|| evt.getType().equals("userExitRoom")
				|| evt.getType().equals("userVariablesUpdate")
				|| evt.getType().equals("roomVariablesUpdate")) {
			// room and user events are not handled
		} else if (evt.getType().equals("extensionResponse")) {
			// Extension responses carry the server command name under "cmd" and its payload under
			// "params". Both are read in onExtensionMessage.
			onExtensionMessage(map);
		} else if (evt.getType().equals("connectionLost")) {
			// A dropped connection is reported to Lua as CONNECTION_LOST. No reconnect is
			// attempted here.
			connectLost();
		} else if (evt.getType().equals("logout")) {

		}
	}

	/**
	 * Builds the client and registers the listeners only the first time. Later calls reuse the
	 * existing client and its listeners and just call connect again. Listeners are added before
	 * connect so that the connection result reaches dispatch.
	 */
	private void initSfs(String ip, int port) {
		if (null == _sfsClient) {
			_sfsClient = new SmartFox();

			_sfsClient.addEventListener("connection", this);
			_sfsClient.addEventListener("logout", this);
			_sfsClient.addEventListener("login", this);
			_sfsClient.addEventListener("loginError", this);
			_sfsClient.addEventListener("roomJoin", this);
			_sfsClient.addEventListener("extensionResponse", this);
			_sfsClient.addEventListener("roomVariablesUpdate", this); // 监听房间数据变化的事件
			_sfsClient.addEventListener("userVariablesUpdate", this); // 监听用户数据变化的事件
			_sfsClient.addEventListener("connectionLost", this);

		}
		// Runs on every call, including when the client already exists from an earlier call.
		_sfsClient.connect(ip, port);
	}

	/**
	 * Removes the same nine listeners that initSfs added, disconnects, and drops the client so the
	 * next initSfs builds a fresh one. It assumes _sfsClient is set.
	 */
	private void destorySfs() {
		_sfsClient.removeEventListener("connection", this);
		_sfsClient.removeEventListener("logout", this);
		_sfsClient.removeEventListener("login", this);
		_sfsClient.removeEventListener("loginError", this);
		_sfsClient.removeEventListener("roomJoin", this);
		_sfsClient.removeEventListener("extensionResponse", this);
		_sfsClient.removeEventListener("roomVariablesUpdate", this);
		_sfsClient.removeEventListener("userVariablesUpdate", this);
		_sfsClient.removeEventListener("connectionLost", this);
		_sfsClient.disconnect();
		_sfsClient = null;
	}

	// a request is only sent if a heartbeat arrived within the last 3 minutes
	private void sendRequset(String cmd, SFSObject sfsObj) {
		// The window is 180*1000 = 180000 ms. If the last heartbeat was 200 s ago, 200000 ≥
		// 180000, so nothing is sent and Lua gets CONNECTION_LOST instead. Requests that pass are
		// addressed to the last joined room.
		if (_sfsClient.isConnected() && System.currentTimeMillis()-_lastTime<180*1000) {
			_sfsClient.send(new ExtensionRequest(cmd, sfsObj, _sfsClient
					.getLastJoinedRoom()));
		} else {
			connectLost();
		}
	}
	
	/**
	 * Skips the heartbeat-window check and sends without a room. Because of this, the heartbeat
	 * reply and the lobby join still go out when _lastTime is stale.
	 */
	private void sendRequsetWithoutRoom(String cmd, SFSObject sfsObj) {
		if (_sfsClient.isConnected()) {
			_sfsClient.send(new ExtensionRequest(cmd, sfsObj, null));
		} else {
			connectLost();
		}
	}
	/**
	 * Status messages to Lua share the form {"cmd": name, "id": _sfsId}. A JSONException can only
	 * come from put, and it is printed and the message dropped.
	 */
	private void connectSuccess() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", "CONNECT_SUCCESS");
			obj.put("id", _sfsId);
			sendMsgTolua(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent when the connection event reports success as false.
	 */
	private void connectFail() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", "CONNECT_FAIL");
			obj.put("id", _sfsId);
			sendMsgTolua(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also called by both send paths when the client is disconnected or the heartbeat window has
	 * passed. Lua can therefore get this message without a connectionLost event from the server.
	 */
	private void connectLost() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", "CONNECTION_LOST");
			obj.put("id", _sfsId);
			sendMsgTolua(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets _lastTime before notifying Lua, which opens the three-minute window so sendRequset
	 * accepts room requests right after login.
	 */
	private void loginSuccess() {
		try {
			_lastTime = System.currentTimeMillis();
			JSONObject obj = new JSONObject();
			obj.put("cmd", "LOGIN_SUCCESS");
			obj.put("id", _sfsId);
			sendMsgTolua(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the server's login error code under "code" next to the usual cmd and id.
	 */
	private void loginFail(short errorCode) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", "LOGIN_FAIL");
			obj.put("id", _sfsId);
			obj.put("code", errorCode);
			sendMsgTolua(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 收到消息
	private void onExtensionMessage(Map<String, Object> args) {
		String cmd = args.get("cmd").toString();
		ISFSObject params = (SFSObject) args.get("params");

		if (cmd.equals(XtsgCmd.SCMD_LOGIN_SUC)) {
			loginSucReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_JOIN_LOBBY)) {// 大厅
			joinLobbyReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_HEART)) {
			heartReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_GAME_INFO)) {
			getGameInfoReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_JOIN_ROOM)) {
			enterRoomSucReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_JOIN_ROOM_ERR)) {
			enterRoomErrReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_ROOM_INFO)) {
			getRoomInfoReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_READY)) {
			readyReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_DISMISS_ROOM_SUCC)) {
			dismissSucReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_DISMISS_OUT)) {
			dismissOutReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_DISMISS_ROOM)) {
			dismissFeedbackReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_DISMISS_TIMER)) {
			dismissTimerReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_LEAVE_ROOM)) {
			playerLeaveRoomReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_GAME_OVER)) {
			gameOverReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_EXIT_ROOM)) {
			userExitRoomReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_N_MSG)) {
			nMsgReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_UPDATE_ONLINE)) {
			updateOnlineReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_CHAT_MSG)) {
			chatMsgReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_TIMER)) {
			gameTimerReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_UPDATE_STATE)) {
			updateStateReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_FA_PAI)) {
			gameDealCard(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_GET_CARD)) {
			gameDrawCard(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_TO_UPDATE)) {
			updateCard(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_SEND_CARD)) {
			noticePlayCard(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_OUT_CARD)) {
			playCard(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_GIVE_UP)) {
			passCard(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_START_GAME)) {
			startReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_STAKE)) {
			stakeReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_GET_USER_CARDS)) {
			getUserCardReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_GAME_RESULT)) {
			gameResultReturn(params, cmd);
		} else if (cmd.equals(XtsgCmd.SCMD_OPEN)) {
			openReturn(params, cmd);
		}

	}

	/**
	 * Forwards the server status "s". Like every handler here, a missing key or wrong type throws,
	 * is printed, and that one message is not sent.
	 */
	private void loginSucReturn(ISFSObject params, String cmd) {
		try {
			int stutas = params.getInt("s");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("s", stutas);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: loginSucReturn ");
			e.printStackTrace();
		}

	}

	/**
	 * Sends only the command name. The lobby payload is not read.
	 */
	private void joinLobbyReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: joinLobbyReturn ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Replies with the heartbeat command outside any room, then refreshes _lastTime. Nothing is
	 * sent to Lua. If the client is disconnected, the reply path reports CONNECTION_LOST instead.
	 */
	private void heartReturn(ISFSObject params, String cmd) {
		_instense.sendRequsetWithoutRoom(XtsgCmd.CCMD_HEART, new SFSObject());
		_lastTime = System.currentTimeMillis();
	}

	/**
	 * Forwards "ucount" as an int and "payCoast" as a string.
	 */
	private void getGameInfoReturn(ISFSObject params, String cmd) {
		try {
			int ucount = params.getInt("ucount");
			String payCoast = params.getUtfString("payCoast");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("ucount", ucount);

			obj.put("payCoast", payCoast);

			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: getGameInfoReturn ");
			e.printStackTrace();
		}

	}

	/**
	 * Forwards one seated player's details. headUrl is form-encoded by URLEncoder, so a space
	 * becomes "+" and "/" becomes "%2F", and Lua receives that encoded text.
	 */
	private void enterRoomSucReturn(ISFSObject params, String cmd) {
		try {
			int chair = params.getInt("chair");
			int uid = params.getInt("uid");
			int roomId = params.getInt("roomId");
			int head = params.getInt("head");
			String headUrl = URLEncoder
					.encode(params.getUtfString("headUrl"));
			Long gold = params.getLong("gold");
			String nick = params.getUtfString("nick");
			String ip = params.getUtfString("ip");
			int cardNums = params.getInt("cardNums");

			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("chair", chair);
			obj.put("uid", uid);
			obj.put("head", head);
			obj.put("headUrl", headUrl);
			obj.put("gold", gold);
			obj.put("nick", nick);
			obj.put("ip", ip);
			obj.put("cardNums", cardNums);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: enterRoomSucReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the server's room-join error code under "code".
	 */
	private void enterRoomErrReturn(ISFSObject params, String cmd) {
		try {
			int code = params.getInt("code");

			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("code", code);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: enterRoomErrRetur ");
			e.printStackTrace();
		}
	}

	/**
	 * The server sends one array per field, indexed by seat. userSize comes from chair, so every
	 * other array must be at least that long, or get throws and the whole message is dropped.
	 */
	private void getRoomInfoReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			@SuppressWarnings("unchecked")
			ArrayList<Integer> chair = (ArrayList<Integer>) params
					.getIntArray("chair");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> uid = (ArrayList<Integer>) params
					.getIntArray("uid");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> ready = (ArrayList<Integer>) params
					.getIntArray("ready");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> online = (ArrayList<Integer>) params
					.getIntArray("online");
			@SuppressWarnings("unchecked")
			ArrayList<String> nick = (ArrayList<String>) params
					.getUtfStringArray("nick");
			@SuppressWarnings("unchecked")
			ArrayList<String> ipArr = (ArrayList<String>) params
					.getUtfStringArray("ipArr");
			@SuppressWarnings("unchecked")
			ArrayList<Long> gold = (ArrayList<Long>) params
					.getLongArray("gold");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> head = (ArrayList<Integer>) params
					.getIntArray("head");
			@SuppressWarnings("unchecked")
			ArrayList<String> headUrl = (ArrayList<String>) params
					.getUtfStringArray("headUrl");
			int chairSize = chair.size();
			obj.put("userSize", chairSize);
			// Keys are numbered from 1 for Lua. For example, chair [0,2] with uid [7,9] gives
			// userSize 2, chair_1=0, uid_1=7, chair_2=2 and uid_2=9.
			for (int j = 1; j <= chairSize; j++) {
				obj.put("chair_" + j, chair.get(j - 1));
				obj.put("uid_" + j, uid.get(j - 1));
				obj.put("ready_" + j, ready.get(j - 1));
				obj.put("online_" + j, online.get(j - 1));
				obj.put("nick_" + j, nick.get(j - 1));
				obj.put("ipArr_" + j, ipArr.get(j - 1));
				obj.put("gold_" + j, gold.get(j - 1));
				obj.put("head_" + j, head.get(j - 1));
				obj.put("headUrl_" + j, URLEncoder.encode(headUrl.get(j - 1)));
			}

			// Room-wide values are added after the per-seat keys. Each one is a single int except
			// "backup", which is a string.
			obj.put("cmd", cmd);

			obj.put("hid", params.getInt("hid"));
			obj.put("roomId", params.getInt("roomId"));
			obj.put("gameplay", params.getInt("gameplay"));
			obj.put("topMultiple", params.getInt("topMultiple"));
			obj.put("gameModel", params.getInt("gameModel"));
			obj.put("rate", params.getInt("rate"));
			obj.put("allTimes", params.getInt("allTimes"));
			obj.put("roomCount", params.getInt("roomCount"));
			obj.put("status", params.getInt("status"));
			obj.put("backup", params.getUtfString("backup"));

			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: getRoomInfoReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the seat and user id of the player who became ready.
	 */
	private void readyReturn(ISFSObject params, String cmd) {
		try {
			int chair = params.getInt("chair");
			int uid = params.getInt("uid");

			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("chair", chair);
			obj.put("uid", uid);
			sendMsgTolua(obj.toString());

		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: readyReturn ");
			e.printStackTrace();
		}

	}

	/**
	 * Sends only the command name when dissolving the room succeeds.
	 */
	private void dismissSucReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: dismissSucReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the seat, id and nickname of the player who asked to dissolve the room.
	 */
	private void dismissOutReturn(ISFSObject params, String cmd) {
		try {

			int chair = params.getInt("chair");
			int uid = params.getInt("uid");
			String nick = params.getUtfString("nick");

			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("chair", chair);
			obj.put("uid", uid);
			obj.put("nick", nick);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: dismissOutReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards one player's yes or no vote on dissolving, with their id and nickname.
	 */
	private void dismissFeedbackReturn(ISFSObject params, String cmd) {
		try {
			boolean isAccept = params.getBool("isAccept");
			int uid = params.getInt("uid");
			String nick = params.getUtfString("nick");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("isAccept", isAccept);
			obj.put("uid", uid);
			obj.put("nick", nick);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: dismissFeedbackReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the dissolve countdown value "time" unchanged.
	 */
	private void dismissTimerReturn(ISFSObject params, String cmd) {
		try {
			int time = params.getInt("time");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("time", time);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: dismissFeedbackReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Flattens the end-of-game table with the same numbered-key scheme as getRoomInfoReturn.
	 * userSize comes from ids, money is read as longs, and head URLs are form-encoded.
	 */
	private void gameOverReturn(ISFSObject params, String cmd) {
		try {
			int hid = params.getInt("hid");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> ids = (ArrayList<Integer>) params
					.getIntArray("ids");
			@SuppressWarnings("unchecked")
			ArrayList<String> unames = (ArrayList<String>) params
					.getUtfStringArray("unames");
			@SuppressWarnings("unchecked")
			ArrayList<Long> money = (ArrayList<Long>) params
					.getLongArray("money");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> heads = (ArrayList<Integer>) params
					.getIntArray("heads");
			@SuppressWarnings("unchecked")
			ArrayList<String> headUrls = (ArrayList<String>) params
					.getUtfStringArray("headUrls");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> victory = (ArrayList<Integer>) params
					.getIntArray("victory");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> bomb = (ArrayList<Integer>) params
					.getIntArray("bomb");
			int idsSize = ids.size();
			JSONObject obj = new JSONObject();
			obj.put("hid", hid);
			obj.put("userSize", idsSize);
			for (int j = 1; j <= idsSize; j++) {
				obj.put("id_" + j, ids.get(j - 1));
				obj.put("uname_" + j, unames.get(j - 1));
				obj.put("money_" + j, money.get(j - 1));
				obj.put("head_" + j, heads.get(j - 1));
				obj.put("headUrl_" + j, URLEncoder.encode(headUrls.get(j - 1)));
				obj.put("victory_" + j, victory.get(j - 1));
				obj.put("bomb_" + j, bomb.get(j - 1));

			}
			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());

		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: gameOverReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards whether the exit succeeded and which seat it concerns.
	 */
	private void userExitRoomReturn(ISFSObject params, String cmd) {
		try {

			boolean isSucc = params.getBool("isSucc");
			int chair = params.getInt("chair");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("isSucc", isSucc);
			obj.put("chair", chair);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: userExitRoomReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the id and seat of a player who left the room.
	 */
	private void playerLeaveRoomReturn(ISFSObject params, String cmd) {
		try {
			int uid = params.getInt("uid");
			int chair = params.getInt("chair");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("uid", uid);
			obj.put("chair", chair);
			sendMsgTolua(obj.toString());

		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: playerLeaveRoomReturn ");
			e.printStackTrace();
		}

	}

	/**
	 * Forwards a message text "msg" as plain text, without the URL encoding that chatMsgReturn
	 * applies.
	 */
	private void nMsgReturn(ISFSObject params, String cmd) {
		try {
			int uid = params.getInt("uid");
			int chair = params.getInt("chair");
			String msg = params.getUtfString("msg");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("uid", uid);
			obj.put("chair", chair);
			obj.put("msg", msg);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: nMsgReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards a seat's online flag.
	 */
	private void updateOnlineReturn(ISFSObject params, String cmd) {
		try {
			boolean isOnline = params.getBool("isOnline");
			int chair = params.getInt("chair");

			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("chair", chair);
			obj.put("isOnline", isOnline);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: updateOnlineReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Both headUrl and txt are form-encoded, but nick is not. For example, chat text "hi there"
	 * reaches Lua as "hi+there".
	 */
	private void chatMsgReturn(ISFSObject params, String cmd) {
		try {
			int chair = params.getInt("chair");
			int uid = params.getInt("uid");
			String nick = params.getUtfString("nick");
			String headUrl = URLEncoder
					.encode(params.getUtfString("headUrl"));
			int head = params.getInt("head");
			String txt =URLEncoder
					.encode(params.getUtfString("txt"));
			int type = params.getInt("type");

			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("chair", chair);
			obj.put("uid", uid);
			obj.put("nick", nick);
			obj.put("headUrl", headUrl);
			obj.put("head", head);
			obj.put("txt", txt);
			obj.put("type", type);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: chatMsgReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the game timer value "t".
	 */
	private void gameTimerReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("t", params.getInt("t"));
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: gameTimerReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the integer game state.
	 */
	private void updateStateReturn(ISFSObject params, String cmd) {
		try {
			int state = params.getInt("state");
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("state", state);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: updateStateReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the int fields "zhuangChair" and "currTimes".
	 */
	private void startReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("zhuangChair", params.getInt("zhuangChair"));
			obj.put("currTimes", params.getInt("currTimes"));
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: startReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards three ints read under "lastNum", "hchair" and "currTimes".
	 */
	private void gameDealCard(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("lastNum", params.getInt("lastNum"));
			obj.put("hchair", params.getInt("hchair"));
			obj.put("currTimes", params.getInt("currTimes"));
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: gameDealCard ");
			e.printStackTrace();
		}
	}

	/**
	 * userSize comes from the uid array, and chair is indexed in step with it. "lastNum" is
	 * forwarded as a single int.
	 */
	private void gameDrawCard(ISFSObject params, String cmd) {
		try {
			int lastNum = params.getInt("lastNum");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> uid = (ArrayList<Integer>) params
					.getIntArray("uid");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> chair = (ArrayList<Integer>) params
					.getIntArray("chair");
			int userSize = uid.size();
			JSONObject obj = new JSONObject();
			obj.put("lastNum", lastNum);
			obj.put("userSize", userSize);
			for (int j = 1; j <= userSize; j++) {
				obj.put("uid_" + j, uid.get(j - 1));
				obj.put("chair_" + j, chair.get(j - 1));
			}

			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: gameDrawCard ");
			e.printStackTrace();
		}
	}

	/**
	 * Two lists are flattened on their own: chairs with cardNums, counted in userSize, and cards,
	 * counted in userCard. j restarts at 1 for cards, so chairs [1,2] with cards [5,6,7] gives
	 * chairs_1, chairs_2 and cards_1 to cards_3.
	 */
	private void updateCard(ISFSObject params, String cmd) {
		try {
			int uid = params.getInt("uid");
			int chair = params.getInt("chair");
			int cardNum = params.getInt("cardNum");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> cards = (ArrayList<Integer>) params
					.getIntArray("cards");
			int userCard = cards.size();

			@SuppressWarnings("unchecked")
			ArrayList<Integer> chairs = (ArrayList<Integer>) params
					.getIntArray("chairs");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> cardNums = (ArrayList<Integer>) params
					.getIntArray("cardNums");
			int userSize = chairs.size();
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("chair", chair);
			obj.put("cardNum", cardNum);
			obj.put("userSize", userSize);
			obj.put("userCard", userCard);
			int j;
			for (j = 1; j <= userSize; j++) {
				obj.put("chairs_" + j, chairs.get(j - 1));
				obj.put("cardNums_" + j, cardNums.get(j - 1));
			}
			for (j = 1; j <= userCard; j++) {
				obj.put("cards_" + j, cards.get(j - 1));
			}

			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: updateCard ");
			e.printStackTrace();
		}
	}

	/**
	 * "chairs" is a single int here, not an array.
	 */
	private void noticePlayCard(ISFSObject params, String cmd) {
		try {
			int chairs = params.getInt("chairs");
			JSONObject obj = new JSONObject();

			obj.put("chairs", chairs);

			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: noticePlayCard ");
			e.printStackTrace();
		}
	}

	/**
	 * Flattens the played cards into cards_1 to cards_n with cardSize n. An empty array gives
	 * cardSize 0 and no cards_ keys.
	 */
	private void playCard(ISFSObject params, String cmd) {
		try {

			int s = params.getInt("s");
			int chair = params.getInt("chair");
			int rate = params.getInt("rate");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> cards = (ArrayList<Integer>) params
					.getIntArray("cards");
			int cardSize = cards.size();
			JSONObject obj = new JSONObject();
			obj.put("s", s);
			obj.put("chair", chair);
			obj.put("rate", rate);
			for (int j = 1; j <= cardSize; j++) {
				obj.put("cards_" + j, cards.get(j - 1));
			}
			obj.put("cardSize", cardSize);
			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: playCard ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the seat that passed.
	 */
	private void passCard(ISFSObject params, String cmd) {
		try {
			int chair = params.getInt("chair");
			JSONObject obj = new JSONObject();

			obj.put("chair", chair);

			obj.put("cmd", cmd);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: passCard ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the seat and its "fraction" value.
	 */
	private void stakeReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("chair", params.getInt("chair"));
			obj.put("fraction", params.getInt("fraction"));

			sendMsgTolua(obj.toString());

		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: stakeReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Combines the scalar hand state with four flattened lists, each with its own count key.
	 */
	private void getUserCardReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("pchair", params.getInt("pchair"));
			obj.put("hchair", params.getInt("hchair"));
			obj.put("ctrlChair", params.getInt("ctrlChair"));
			obj.put("multiple", params.getInt("multiple"));
			obj.put("isDismiss", params.getBool("isDismiss"));
			obj.put("cardNum", params.getInt("cardNum"));
			@SuppressWarnings("unchecked")
			ArrayList<Integer> hcards = (ArrayList<Integer>) params
					.getIntArray("hcards");
			@SuppressWarnings("unchecked")
			ArrayList<String> disArr = (ArrayList<String>) params
					.getUtfStringArray("disArr");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> cards = (ArrayList<Integer>) params
					.getIntArray("cards");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> chairs = (ArrayList<Integer>) params
					.getIntArray("chairs");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> cardNums = (ArrayList<Integer>) params
					.getIntArray("cardNums");

			int j;
			int dissolveSize = disArr.size();
			// disArr entries are copied only while "isDismiss" is true, but dissolveSize is always
			// the array's length. So a 3-entry disArr with isDismiss false gives dissolveSize 3
			// and no disArr_ keys.
			if (params.getBool("isDismiss")) {
				for (j = 1; j <= dissolveSize; j++) {
					obj.put("disArr_" + j, disArr.get(j - 1));
				}
			}
			obj.put("dissolveSize", dissolveSize);

			int userSize = chairs.size();
			for (j = 1; j <= userSize; j++) {
				obj.put("chairs_" + j, chairs.get(j - 1));
				obj.put("cardNums_" + j, cardNums.get(j - 1));
			}
			obj.put("userSize", userSize);

			// hcards is counted in pCardSize and the own cards in cardSize, each numbered from 1.
			int pCardSize = hcards.size();
			for (j = 1; j <= pCardSize; j++) {
				obj.put("hcards_" + j, hcards.get(j - 1));
			}
			obj.put("pCardSize", pCardSize);

			int cardSize = cards.size();
			for (j = 1; j <= cardSize; j++) {
				obj.put("cards_" + j, cards.get(j - 1));
			}
			obj.put("cardSize", cardSize);
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err.println("ExtensionMessageError:::::::: getUserCardReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Unlike gameOverReturn, gold and money are read as int arrays and each player's cards as one
	 * string. The keys use plural prefixes such as uids_ and nicks_, except head_ and card_.
	 * userSize comes from uids.
	 */
	private void gameResultReturn(ISFSObject params, String cmd) {
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Integer> uids = (ArrayList<Integer>) params
					.getIntArray("uids");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> chairs = (ArrayList<Integer>) params
					.getIntArray("chairs");
			@SuppressWarnings("unchecked")
			ArrayList<String> nicks = (ArrayList<String>) params
					.getUtfStringArray("nicks");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> heads = (ArrayList<Integer>) params
					.getIntArray("heads");
			@SuppressWarnings("unchecked")
			ArrayList<String> headUrls = (ArrayList<String>) params
					.getUtfStringArray("headUrls");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> gold = (ArrayList<Integer>) params
					.getIntArray("gold");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> money = (ArrayList<Integer>) params
					.getIntArray("money");
			@SuppressWarnings("unchecked")
			ArrayList<Integer> multiples = (ArrayList<Integer>) params
					.getIntArray("multiples");
			@SuppressWarnings("unchecked")
			ArrayList<String> cards = (ArrayList<String>) params
					.getUtfStringArray("cards");

			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("score", params.getInt("score"));
			obj.put("multiple", params.getInt("multiple"));
			int j;
			int userSize = uids.size();
			obj.put("userSize", userSize);
			for (j = 1; j <= userSize; j++) {
				obj.put("uids_" + j, uids.get(j - 1));
				obj.put("chairs_" + j, chairs.get(j - 1));
				obj.put("nicks_" + j, nicks.get(j - 1));
				obj.put("head_" + j, heads.get(j - 1));
				obj.put("headUrls_" + j, URLEncoder.encode(headUrls.get(j - 1)));
				obj.put("gold_" + j, gold.get(j - 1));
				obj.put("money_" + j, money.get(j - 1));
				obj.put("multiples_" + j, multiples.get(j - 1));
				obj.put("card_" + j, cards.get(j - 1));
			}
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: gameResultReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the seat, the int "open" value and two card strings read unchanged from the server.
	 */
	private void openReturn(ISFSObject params, String cmd) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("cmd", cmd);
			obj.put("chair", params.getInt("chair"));
			obj.put("zhuangChair", params.getInt("zhuangChair"));
			obj.put("open", params.getInt("open"));
			obj.put("cards", params.getUtfString("cards"));
			obj.put("cardsNews", params.getUtfString("cardsNews"));
			sendMsgTolua(obj.toString());
		} catch (Exception e) {
			System.err
					.println("ExtensionMessageError:::::::: gameResultReturn ");
			e.printStackTrace();
		}
	}

	/**
	 * Prints the message, then posts the Lua call to the GL thread, where Cocos2d-x runs Lua.
	 * _luaFunctionId is read when the Runnable runs, not when it is posted.
	 */
	private void sendMsgTolua(final String msg) {
		System.out.println("msg:" + msg);
		AppActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaFunctionId,
						msg);
			}
		});
	}

	/**
	 * Public form of sendMsgTolua, so other Java code can push a JSON string through the same Lua
	 * callback.
	 */
	public void sendMsgToluaPublic(final String msg) {
		System.out.println("msg:" + msg);
		AppActivity.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaFunctionId,
						msg);
			}
		});
	}

	/**
	 * Entry point that must run before any other static method. The callback id and sfsId are
	 * stored before connect, so the connection status messages carry them.
	 */
	public static void connectSfs(int luaFunctionId, String ip, int port,
			int sfsId) {
		if (null == _instense) {
			_instense = new XtsgSfs();
		}
		_luaFunctionId = luaFunctionId;
		_sfsId = sfsId;
		_instense.initSfs(ip, port);
	}

	/**
	 * Disconnects and removes listeners if an instance exists, then clears it. The next connectSfs
	 * builds a new instance whose _lastTime starts at 0.
	 */
	public static void distoryCommunication() {
		if (_instense != null) {
			_instense.destorySfs();
		}
		_instense = null;
	}

	/**
	 * Sends {"cmd":"GET_ROOM_INFO"} to the Lua callback only. No server request is made.
	 */
	public static void getRoomVar() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", "GET_ROOM_INFO");
		_instense.sendMsgTolua(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the login straight through the client rather than sendRequset, so the heartbeat window
	 * does not apply. That window only opens after this login succeeds. The password is also added
	 * to params under "pwd", along with type 0.
	 */
	public static void login(String userid, String userpwd, String zone) {
		ISFSObject params = new SFSObject();

		params.putUtfString("pwd", userpwd);
		params.putInt("type", 0);
		_sfsClient.send(new LoginRequest(userid, userpwd, zone, params));
	}

	/**
	 * Uses the room-less path, so it works before any room has been joined.
	 */
	public static void askEnterLobbyRoomMode() {
		SFSObject params = new SFSObject();
		_instense.sendRequsetWithoutRoom(XtsgCmd.CCMD_JOIN_LOBBY, params);
	}

	/**
	 * Asks for game info using a literal command name. The reply is handled by getGameInfoReturn
	 * when its command matches SCMD_GAME_INFO.
	 */
	public static void getGameInfoMode() {
		SFSObject params = new SFSObject();

		_instense.sendRequset("C8850_201", params);
	}

	/**
	 * Packs the six room options under their own names and sends the quick-enter request to the
	 * last joined room.
	 */
	public static void createRoomMode(boolean iscreate, int timesIdx,
			int ftype, int sealType, int sitType, int rnum) {
		SFSObject params = new SFSObject();
		params.putBool("iscreate", iscreate);
		params.putInt("timesIdx", timesIdx);
		params.putInt("ftype", ftype);
		params.putInt("sealType", sealType);
		params.putInt("sitType", sitType);
		params.putInt("rnum", rnum);

		_instense.sendRequset(XtsgCmd.CCMD_QUICKENTER_ROOM, params);
	}

	/**
	 * Sends an empty check-in-room request, subject to the heartbeat window.
	 */
	public static void isInRoomMode() {
		SFSObject params = new SFSObject();

		_instense.sendRequset(XtsgCmd.CCMD_CHECK_IN_ROOM, params);
	}

	/**
	 * Requests room info with a literal command name and empty params.
	 */
	public static void getRoomInfoMode() {
		SFSObject params = new SFSObject();
		_instense.sendRequset("C8850_204", params);
	}

	/**
	 * Sends an empty ready request for the last joined room.
	 */
	public static void inRoomReadyMode() {
		SFSObject params = new SFSObject();

		_instense.sendRequset(XtsgCmd.CCMD_READY, params);
	}

	/**
	 * Sends an empty dissolve request. Other players' votes come back through
	 * dismissFeedbackReturn.
	 */
	public static void userAskDismissMode() {
		SFSObject params = new SFSObject();

		_instense.sendRequset(XtsgCmd.CCMD_DISMISS_OUT, params);
	}

	/**
	 * Sends this player's dissolve vote under "isAccept".
	 */
	public static void acceptDismissMode(boolean isAccept) {
		SFSObject params = new SFSObject();
		params.putBool("isAccept", isAccept);
		_instense.sendRequset(XtsgCmd.CCMD_ACCEPT_EXIT_ROOM, params);
	}

	/**
	 * Sends an empty exit request. The result arrives through userExitRoomReturn.
	 */
	public static void userExitRoomMode() {
		SFSObject params = new SFSObject();

		_instense.sendRequset(XtsgCmd.CCMD_EXIT_ROOM, params);
	}

	/**
	 * Sends a text message under "msg" to the last joined room.
	 */
	public static void nMsgMode(String msg) {
		SFSObject params = new SFSObject();

		params.putUtfString("msg", msg);
		_instense.sendRequset(XtsgCmd.CCMD_N_MSG, params);
	}

	/**
	 * Returns silently unless the client exists, the own user is known, the last joined room is a
	 * game room, and the user is a player rather than a spectator there. Only then is the online
	 * flag sent.
	 */
	public static void updateOnlineMode(boolean isOnline) {
		if (_sfsClient == null)
			return;
		User user = _sfsClient.getMySelf();
		if (user == null)
			return;
		if ((null == _sfsClient.getLastJoinedRoom())
				|| !_sfsClient.getLastJoinedRoom().isGame()) {
			return;
		}
		if (user.isPlayerInRoom(_sfsClient.getLastJoinedRoom())) {

			SFSObject params = new SFSObject();

			params.putBool("isOnline", isOnline);
			_instense.sendRequset(XtsgCmd.CCMD_USER_UNLINE, params);
		}

	}

	/**
	 * Sends chat type and text. The text is sent as given, without URL encoding.
	 */
	public static void speak(int type, String txt) {
		SFSObject params = new SFSObject();

		params.putInt("type", type);
		params.putUtfString("txt", txt);
		_instense.sendRequset(XtsgCmd.CCMD_CHAT_MSG, params);
	}

	/**
	 * Sends the chosen "fraction" value as the stake.
	 */
	public static void stakeMode(int fraction) {
		SFSObject params = new SFSObject();
		params.putInt("fraction", fraction);
		_instense.sendRequset(XtsgCmd.CCMD_STAKE, params);
	}

	/**
	 * Sends the "open" choice as an int.
	 */
	public static void openMode(int open) {
		SFSObject params = new SFSObject();
		params.putInt("open", open);
		_instense.sendRequset(XtsgCmd.CCMD_OPEN, params);
	}

	/**
	 * Requests the hand state that getUserCardReturn later flattens.
	 */
	public static void getUserCardMode() {
		SFSObject params = new SFSObject();

		_instense.sendRequset(XtsgCmd.CCMD_GET_USER_CARDS, params);
	}

	/**
	 * Expects JSON such as {"cards":[3,4],"cardsNew":[5]}. An empty cards array leaves "cards"
	 * out, and cardsNew is optional and sent under "cardNew". The example gives cards [3,4] and
	 * cardNew [5]. If parsing fails, the request is still sent with whatever params were added
	 * before the failure.
	 */
	public static void sendPlayCard(String argCards) {
		SFSObject params = new SFSObject();
		try {
			JSONObject object = new JSONObject(argCards);
			JSONArray cards = object.getJSONArray("cards");
			ArrayList<Integer> cardlist = new ArrayList<Integer>();
			if (cards.length() > 0) {
				for (int i = 0; i < cards.length(); i++) {
					cardlist.add(cards.getInt(i));
				}
				params.putIntArray("cards", cardlist);
			}

			if (!object.isNull("cardsNew")) {
				ArrayList<Integer> cardNewList = new ArrayList<Integer>();
				JSONArray cardsNew = object.getJSONArray("cardsNew");

				for (int i = 0; i < cardsNew.length(); i++) {
					cardNewList.add(cardsNew.getInt(i));
				}
				params.putIntArray("cardNew", cardNewList);
			}

		} catch (JSONException e) {
		}

		_instense.sendRequset(XtsgCmd.CCMD_OUT_CARD, params);
	}

	/**
	 * Sends an empty give-up request. Passes come back through passCard.
	 */
	public static void sendPassCard() {
		SFSObject params = new SFSObject();

		_instense.sendRequset(XtsgCmd.CCMD_GIVE_UP, params);
	}
}
