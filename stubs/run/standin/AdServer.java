// Stand-in for the ad service that the ad SDK (com.fenberix.hlg) talks to: the service is not part of this project and
// is not rebuilt. A plain JDK HTTP server on 127.0.0.1:9011 (reached as ads.example through stubs/hosts) that records
// what /auth, /report and /get receive, answers /get with the settings and ads that a run or test gives it, and serves
// the files it is given. It makes no ads of its own. Bodies are encoded as the SDK sends them (CryptoUtil).
package standin;

import com.fenberix.hlg.utils.CryptoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServer {
	private static final int PORT = 9011;

	private final Map<String, List<JsonObject>> received = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Integer> hits = new HashMap<>();
	private final Queue<JsonObject> ads = new ArrayDeque<>();
	private JsonObject settings = new JsonObject();
	private HttpServer server;
	private ExecutorService executor;

	public static String url(String path) {
		return "http://ads.example:" + PORT + path;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public synchronized void setSettings(JsonObject settings) {
		this.settings = settings;
	}

	public synchronized void addAd(JsonObject adData) {
		ads.add(adData);
	}

	public synchronized void serveFile(String path, byte[] body) {
		files.put(path, body);
	}

	public synchronized List<JsonObject> received(String endpoint) {
		return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
	}

	public synchronized int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		synchronized (this) {
			hits.merge(path, 1, Integer::sum);
		}
		if ("POST".equals(exchange.getRequestMethod())
				&& (path.equals("/auth") || path.equals("/report") || path.equals("/get"))) {
			JsonObject request;
			try {
				request = JsonParser.parseString(CryptoUtil.decrypt(new String(body, StandardCharsets.UTF_8)))
						.getAsJsonObject();
			} catch (RuntimeException e) {
				send(exchange, 400, new byte[0]);
				return;
			}
			JsonObject reply;
			synchronized (this) {
				received.computeIfAbsent(path, k -> new ArrayList<>()).add(request);
				reply = path.equals("/get") ? answerGet(request) : result(0, null);
			}
			send(exchange, 200, CryptoUtil.encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] file;
		synchronized (this) {
			file = "GET".equals(exchange.getRequestMethod()) ? files.get(path) : null;
		}
		if (file == null) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, file);
		}
	}

	/** Settings for a request with empty mobsType; otherwise the next ad given, or resultCode 1 when none is left. */
	private JsonObject answerGet(JsonObject request) {
		String mobsType = request.has("mobsType") && !request.get("mobsType").isJsonNull()
				? request.get("mobsType").getAsString() : "";
		if (mobsType.isEmpty()) {
			JsonObject reply = result(0, null);
			reply.addProperty("requestId", UUID.randomUUID().toString());
			reply.add("settings", settings.deepCopy());
			return reply;
		}
		JsonObject ad = ads.poll();
		if (ad == null) {
			return result(1, "no ad");
		}
		JsonObject reply = result(0, null);
		reply.addProperty("requestId", UUID.randomUUID().toString());
		reply.add("adData", ad.deepCopy());
		return reply;
	}

	private static JsonObject result(int code, String errorMsg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("resultCode", code);
		if (errorMsg != null) {
			reply.addProperty("errorMsg", errorMsg);
		}
		return reply;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
