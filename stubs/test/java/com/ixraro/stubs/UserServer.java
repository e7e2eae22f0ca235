// Stand-in for the SDK user server (a game's server is not rebuilt): a small HTTP server on
// loopback. POST /sdk/user with the activity's form fields: a UUID it gave before is known again
// (isNew false); none, or one it does not know, gets a new UUID (isNew true).
package com.ixraro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserServer {

	private final Set<String> given = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	/** Starts on a free loopback port and points the activity's sdk.user.url setting at it. */
	public UserServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/sdk/user", this::answer);
		server.start();
		System.setProperty("sdk.user.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/user");
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		String uuid = "";
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair[0].equals("UUID") && pair.length == 2) {
				uuid = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
			}
		}
		boolean isNew = !given.contains(uuid);
		if (isNew) {
			uuid = UUID.randomUUID().toString();
			given.add(uuid);
		}
		byte[] answer = String.format("{\"UUID\":\"%s\",\"isNew\":%b}", uuid, isNew)
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
