// Replacement for the SmartFox 2X client (outside code that no registry serves; not the vendor's): one TCP
// connection to a game server, one JSON line per message each way. connect dispatches "connection"
// (success true/false) from a thread of its own, which then reads the server's lines and turns them into
// "login" (user), "loginError" (errorCode), "extensionResponse" (cmd, params), "roomJoin" (room) and, when
// the connection ends or disconnect is called, "connectionLost". Events reach the listeners on that thread.
//
// Server to client: {"t":"login","userId":1} | {"t":"loginError","errorCode":2}
//   | {"t":"extensionResponse","cmd":"S8850_205","params":{...}} | {"t":"roomJoin","room":{"id":1,"isGame":true,"players":[1]}}
// Client to server: the requests' JSON (see LoginRequest, ExtensionRequest); params in SFSObject's wire form.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;

public class SmartFox {
	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
	private Socket socket;
	private Writer writer;
	private Room lastJoinedRoom;
	private User mySelf;

	public void addEventListener(String type, IEventListener listener) {
		listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<IEventListener>()).add(listener);
	}

	public void removeEventListener(String type, IEventListener listener) {
		List<IEventListener> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	/** Connects in the background; a connection already open is dropped first. */
	public void connect(final String host, final int port) {
		if (isConnected()) {
			disconnect();
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Socket s = new Socket();
				BufferedReader reader;
				try {
					s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
					reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					synchronized (SmartFox.this) {
						socket = s;
						writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
					}
				} catch (IOException | RuntimeException e) {
					// a refused port or an address that cannot be built alike
					close(s);
					fire("connection", "success", Boolean.FALSE);
					return;
				}
				fire("connection", "success", Boolean.TRUE);
				read(s, reader);
			}
		}, "SmartFox " + host + ":" + port);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized boolean isConnected() {
		return socket != null;
	}

	/** Closes the connection and dispatches "connectionLost". */
	public void disconnect() {
		if (drop(current())) {
			fire("connectionLost", "reason", "manual");
		}
	}

	/** Writes the request as one line; nothing is sent when not connected. */
	public void send(BaseRequest request) {
		synchronized (this) {
			if (writer == null) {
				return;
			}
			try {
				writer.write(request.toJson().toString() + "\n");
				writer.flush();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// a failed write ends the connection
		if (drop(current())) {
			fire("connectionLost", "reason", "unknown");
		}
	}

	public synchronized Room getLastJoinedRoom() {
		return lastJoinedRoom;
	}

	public synchronized User getMySelf() {
		return mySelf;
	}

	private void read(Socket s, BufferedReader reader) {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				try {
					onMessage(new JSONObject(line));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
		if (drop(s)) {
			fire("connectionLost", "reason", "unknown");
		}
	}

	private void onMessage(JSONObject msg) throws JSONException {
		String type = msg.getString("t");
		if ("login".equals(type)) {
			User user = new User(msg.getInt("userId"));
			synchronized (this) {
				mySelf = user;
			}
			fire(type, "user", user);
		} else if ("loginError".equals(type)) {
			fire(type, "errorCode", (short) msg.getInt("errorCode"));
		} else if ("extensionResponse".equals(type)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("cmd", msg.getString("cmd"));
			args.put("params", SFSObject.fromJson(msg.getJSONObject("params")));
			fire(type, args);
		} else if ("roomJoin".equals(type)) {
			JSONObject r = msg.getJSONObject("room");
			JSONArray players = r.getJSONArray("players");
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < players.length(); i++) {
				ids.add(players.getInt(i));
			}
			Room room = new Room(r.getInt("id"), r.getBoolean("isGame"), ids);
			synchronized (this) {
				lastJoinedRoom = room;
			}
			fire(type, "room", room);
		}
	}

	private synchronized Socket current() {
		return socket;
	}

	/** Closes s; true when it was the open connection, which is then forgotten. */
	private boolean drop(Socket s) {
		synchronized (this) {
			if (s == null || s != socket) {
				return false;
			}
			socket = null;
			writer = null;
			lastJoinedRoom = null;
			mySelf = null;
		}
		close(s);
		return true;
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void fire(String type, String key, Object value) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(key, value);
		fire(type, args);
	}

	private void fire(String type, Map<String, Object> args) {
		List<IEventListener> list = listeners.get(type);
		if (list == null) {
			return;
		}
		BaseEvent evt = new BaseEvent(type, args);
		for (IEventListener listener : list) {
			try {
				listener.dispatch(evt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
