/*
 * Stand-in for the ad server (not the real ad service): a plain HTTP server on
 * 127.0.0.1:80 that tests and the example start in their own JVM. stubs/hosts points
 * the SDK's fixed ad hosts at it. POST /search.shtml answers the slot's ads from an
 * inventory file (slot id -> list of ads); a GET of an image answers stubs/ad.png and
 * any other GET answers 200. Every request is printed as one line and kept.
 */
package com.fenvezo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServer {
	// one line per request: method, path, User-Agent and body
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	private static HttpServer server;
	private static volatile JSONObject inventory = new JSONObject();

	// starts the server once per JVM; each call loads the inventory anew
	public static synchronized void start(String inventoryPath) throws Exception {
		inventory = new JSONObject(new String(Files.readAllBytes(Paths.get(inventoryPath)), StandardCharsets.UTF_8));
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", AdServer::handle);
			server.start();
		}
	}

	// the requests received whose line holds the given text
	public static int count(String text) {
		int n = 0;
		for (String line : received) {
			if (line.contains(text)) {
				n++;
			}
		}
		return n;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().toString();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path
				+ " UA=" + exchange.getRequestHeaders().getFirst("User-Agent") + " " + body;
		System.out.println("[ad server] " + line);
		received.add(line);
		byte[] answer;
		if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/search.shtml")) {
			answer = search(body).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith(".png")) {
			answer = Files.readAllBytes(Paths.get("stubs/ad.png"));
		} else {
			answer = "ok".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String search(String body) {
		try {
			JSONObject request = new JSONObject(body);
			JSONArray ads = inventory.optJSONArray(request.optString("slot"));
			if (ads == null || ads.length() == 0) {
				return "{\"success\":false}";
			}
			JSONArray chosen = new JSONArray();
			for (int i = 0; i < ads.length() && i < request.optInt("capacity", 1); i++) {
				chosen.put(ads.get(i));
			}
			return new JSONObject().put("success", true).put("ads", chosen).toString();
		} catch (Exception e) {
			return "{\"success\":false}";
		}
	}
}
