package com.cyrevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the SDK's ad server, which can't be had here: not the real service, only enough of it for the SDK to run.
 * Bound to 127.0.0.1 on a free port, it serves one folder:
 * /deep/space.do answers the folder's file "viewid".json (404 when there is none);
 * /sdk/score.do keeps a score for each appuserid, from a start value: type=get answers it, type=spend&value=n takes n
 * off when that much remains; each answer is DES/ECB/PKCS5 encrypted with the app key's 8 bytes and Base64 encoded,
 * as com.cyrevan.util.DesCrypto expects;
 * any other path answers the folder's file of that name with a Last-Modified header (304 when If-Modified-Since matches).
 * In .json files "{{server}}" stands for this server's own address, as a real server writes its own image URLs.
 */
public final class AdServerStub {
	private final File folder;
	private final String appKey;
	private final int startScore;
	private final Map<String, Integer> scores = new HashMap<>();
	private HttpServer server;

	public AdServerStub(File folder, String appKey, int startScore) {
		this.folder = folder;
		this.appKey = appKey;
		this.startScore = startScore;
	}

	/** Starts the server and returns its base address, for Config.serverUrl. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (path.equals("/deep/space.do")) {
				sendFile(exchange, new File(folder, query.get("viewid") + ".json"));
			} else if (path.equals("/sdk/score.do")) {
				send(exchange, 200, encrypt(String.valueOf(score(query))).getBytes(StandardCharsets.UTF_8));
			} else {
				sendFile(exchange, new File(folder, path.substring(1)));
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized int score(Map<String, String> query) {
		String user = query.get("appuserid");
		int score = scores.getOrDefault(user, startScore);
		if ("spend".equals(query.get("type"))) {
			int value = Integer.parseInt(query.get("value"));
			if (value <= score) {
				score -= value;
			}
		}
		scores.put(user, score);
		return score;
	}

	private String encrypt(String text) throws Exception {
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++) {
			key[i] = (byte) Integer.parseInt(appKey.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			send(exchange, 404, new byte[0]);
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		String lastModified = http.format(new Date(file.lastModified()));
		exchange.getResponseHeaders().set("Last-Modified", lastModified);
		if (lastModified.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
			exchange.sendResponseHeaders(304, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		if (file.getName().endsWith(".json")) {
			String address = "http://127.0.0.1:" + server.getAddress().getPort();
			body = new String(body, StandardCharsets.UTF_8).replace("{{server}}", address).getBytes(StandardCharsets.UTF_8);
		}
		send(exchange, 200, body);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
