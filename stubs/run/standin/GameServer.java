// Stand-in for the card game's SmartFox server (a game's server, not part of this project and not rebuilt):
// it speaks the line protocol of the SmartFox client replacement in stubs/java (sfs2x.client.SmartFox) on a
// loopback port, with no game rules. A login is answered with "login" (a fresh user id), or with
// "loginError" when the user name is empty; each extension request is recorded; anything else is sent only
// when the test or example asks for it.
package standin;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	// the errorCode of a login with an empty user name
	private static final int ERROR_EMPTY_NAME = 6;

	/** An extension request as the server received it. */
	public static class Request {
		public final String cmd;
		public final ISFSObject params;

		Request(String cmd, ISFSObject params) {
			this.cmd = cmd;
			this.params = params;
		}
	}

	private class Client {
		final Socket socket;
		final Writer writer;
		volatile int userId; // 0 until logged in

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void write(JSONObject msg) {
			try {
				writer.write(msg.toString() + "\n");
				writer.flush();
			} catch (IOException e) {
				drop(this);
			}
		}
	}

	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final List<Request> requests = new ArrayList<Request>();
	private ServerSocket serverSocket;
	private int lastUserId;
	private int lastRoomId;

	/** Listens on a free loopback port and returns it. */
	public int start() {
		try {
			serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final ServerSocket listening = serverSocket;
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Client client = new Client(listening.accept());
					clients.add(client);
					Thread reader = new Thread(() -> read(client), "GameServer client");
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException e) {
				// stopped
			}
		}, "GameServer accept");
		accept.setDaemon(true);
		accept.start();
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		closeClients();
	}

	/** The extension requests received so far, oldest first. */
	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The first request received with this cmd, waiting for it up to timeoutMs; null on timeout. */
	public synchronized Request awaitRequest(String cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (Request r : requests) {
				if (r.cmd.equals(cmd)) {
					return r;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	/** Sends an extension message to every connected client. */
	public void send(String cmd, ISFSObject params) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("t", "extensionResponse");
			msg.put("cmd", cmd);
			msg.put("params", params.toJson());
			for (Client client : clients) {
				client.write(msg);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Tells every connected client it joined a new room; a logged-in user is among its players if asked. */
	public void sendRoomJoin(boolean isGame, boolean userIsPlayer) {
		int roomId;
		synchronized (this) {
			roomId = ++lastRoomId;
		}
		try {
			for (Client client : clients) {
				JSONArray players = new JSONArray();
				if (userIsPlayer && client.userId != 0) {
					players.put(client.userId);
				}
				JSONObject room = new JSONObject();
				room.put("id", roomId);
				room.put("isGame", isGame);
				room.put("players", players);
				JSONObject msg = new JSONObject();
				msg.put("t", "roomJoin");
				msg.put("room", room);
				client.write(msg);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes every client connection; the clients see their connection lost. */
	public void closeClients() {
		for (Client client : clients) {
			drop(client);
		}
	}

	private void drop(Client client) {
		clients.remove(client);
		try {
			client.socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void read(Client client) {
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				JSONObject msg = new JSONObject(line);
				String type = msg.getString("t");
				if ("login".equals(type)) {
					login(client, msg.getString("user"));
				} else if ("extension".equals(type)) {
					Request r = new Request(msg.getString("cmd"), SFSObject.fromJson(msg.getJSONObject("params")));
					synchronized (this) {
						requests.add(r);
						notifyAll();
					}
				}
			}
		} catch (IOException | JSONException e) {
			// connection ended or a line the protocol doesn't know
		}
		drop(client);
	}

	private void login(Client client, String user) throws JSONException {
		JSONObject reply = new JSONObject();
		if (user.isEmpty()) {
			reply.put("t", "loginError");
			reply.put("errorCode", ERROR_EMPTY_NAME);
		} else {
			synchronized (this) {
				client.userId = ++lastUserId;
			}
			reply.put("t", "login");
			reply.put("userId", client.userId);
		}
		client.write(reply);
	}
}
