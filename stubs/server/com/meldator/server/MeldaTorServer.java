/*
 * Replacement for the MeldaTor code server (a stand-in, not the real service), on the JDK's HTTP server.
 * Run: java stubs/server/com/meldator/server/MeldaTorServer.java <port> <data file>
 * It serves http://127.0.0.1:<port>/api/v1/ : POST tokens, GET features, PUT codes/{code},
 * POST codes/email_code, POST social/invite and GET promotions/current, from the data file
 * (see stubs/server/data.txt) and what the requests change, kept in memory.
 * Every request carries api_key and api_sig (as Util.sign: hex MD5 of the app's secret followed by
 * each other parameter's key and value in sorted key order); the user is named by access_token
 * or by the auth_provider_token it signed in with. Refusals answer {"message": ...}.
 */
package com.meldator.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MeldaTorServer {
	private static final String ROOT = "/api/v1/";
	private static final SecureRandom random = new SecureRandom();
	private final Map<String, String> secrets = new HashMap<>(); // api_key -> secret
	private final Map<String, String[]> features = new LinkedHashMap<>(); // id -> name, description
	private final Map<String, String> codes = new HashMap<>(); // code -> feature id
	private final Set<String> usedCodes = new LinkedHashSet<>();
	private final Map<String, Set<String>> users = new HashMap<>(); // provider token -> the user's features
	private final Map<String, String> accessTokens = new HashMap<>(); // access token -> provider token
	private String[] promotion; // id, title, url, image

	public static void main(String[] args) throws IOException {
		System.out.println("MeldaTor server replacement on " + start(Integer.parseInt(args[0]), args[1]));
	}

	/**
	 * Starts a server on the port of this machine (0: a free one); returns its base URL.
	 */
	public static String start(int port, String dataFile) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(ROOT, new MeldaTorServer(dataFile)::handle);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
	}

	/**
	 * For the tests: unless meldator.api.url is set, starts a server on a free port and points it there.
	 */
	public static synchronized void startOnce(String dataFile) throws IOException {
		if (System.getProperty("meldator.api.url") == null) {
			System.setProperty("meldator.api.url", start(0, dataFile));
		}
	}

	private MeldaTorServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\|");
			switch (f[0]) {
				case "app": secrets.put(f[1], f[2]); break;
				case "feature": features.put(f[1], new String[] {f[2], f[3]}); break;
				case "code": codes.put(f[1], f[2]); break;
				case "user": users.put(f[1], new LinkedHashSet<>(Arrays.asList(f.length > 2 ? f[2].split(",") : new String[0]))); break;
				case "promotion": promotion = Arrays.copyOfRange(f, 1, 5); break;
				default: break; // blank lines and # comments
			}
		}
	}

	private static class Refusal extends Exception {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, String> params = parse((query == null ? "" : query) + "&"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String secret = secrets.get(params.get("api_key"));
			if (secret == null) {
				throw new Refusal(403, "Unknown api_key");
			}
			if (!sign(params, secret).equals(params.get("api_sig"))) {
				throw new Refusal(403, "Bad api_sig");
			}
			String path = exchange.getRequestURI().getPath().substring(ROOT.length()).replaceAll("/+$", "");
			body = answer(exchange.getRequestMethod() + " " + path, params);
		} catch (Refusal r) {
			status = r.status;
			body = "{\"message\": " + quote(r.getMessage()) + "}";
		}
		System.out.println("MeldaTorServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String answer(String request, Map<String, String> params) throws Refusal {
		if (request.equals("POST tokens")) {
			String providerToken = params.get("auth_provider_token");
			if (providerToken == null) {
				throw new Refusal(400, "auth_provider_token required");
			}
			// a new provider token registers a new user
			users.putIfAbsent(providerToken, new LinkedHashSet<>());
			String accessToken = newToken(32, "0123456789abcdef");
			accessTokens.put(accessToken, providerToken);
			return "{\"access_token\": " + quote(accessToken) + ", \"user_id\": " + quote("user-" + Integer.toHexString(providerToken.hashCode())) + "}";
		}
		Set<String> user = user(params);
		if (request.equals("GET promotions/current")) {
			if (promotion == null) {
				throw new Refusal(404, "No promotion");
			}
			return "{\"id\": " + quote(promotion[0]) + ", \"title\": " + quote(promotion[1]) + ", \"url\": "
					+ quote(promotion[2]) + ", \"image\": " + quote(promotion[3]) + "}";
		}
		if (request.equals("POST codes/email_code")) {
			String email = params.get("email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Refusal(422, "Invalid email");
			}
			String feature = features.keySet().iterator().next();
			String code = newCode(feature);
			// the mail it would send
			System.out.println("MeldaTorServer: mail to " + email + ": your code " + code + " unlocks " + features.get(feature)[0]);
			return "{\"feature\": " + feature(feature) + "}";
		}
		if (user == null) {
			throw new Refusal(401, "Sign in required");
		}
		if (request.equals("GET features")) {
			List<String> list = new ArrayList<>();
			for (String feature : user) {
				list.add(feature(feature));
			}
			return "[" + String.join(", ", list) + "]";
		}
		if (request.startsWith("PUT codes/")) {
			String code = request.substring("PUT codes/".length());
			String feature = codes.get(code);
			if (feature == null) {
				throw new Refusal(404, "Unknown code");
			}
			if (!usedCodes.add(code)) {
				throw new Refusal(409, "Code already used");
			}
			user.add(feature);
			return "{\"feature\": " + feature(feature) + "}";
		}
		if (request.equals("POST social/invite")) {
			return "{\"code\": {\"unique_code\": " + quote(newCode(features.keySet().iterator().next())) + "}}";
		}
		throw new Refusal(404, "No such request: " + request);
	}

	// the user named by the request's token; null without one; 401 for an unknown one
	private Set<String> user(Map<String, String> params) throws Refusal {
		String token = params.get("access_token");
		String providerToken = token != null ? accessTokens.get(token) : params.get("auth_provider_token");
		if ((token != null || providerToken != null) && !users.containsKey(providerToken)) {
			throw new Refusal(401, "Unknown token");
		}
		return providerToken == null ? null : users.get(providerToken);
	}

	// a new code for the feature: the first feature listed unlocks with emailed and invite codes
	private String newCode(String feature) {
		String code = newToken(12, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
		codes.put(code, feature);
		return code;
	}

	private static String newToken(int length, String alphabet) {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < length; i++) {
			token.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return token.toString();
	}

	private String feature(String id) {
		return "{\"unique_id\": " + quote(id) + ", \"name\": " + quote(features.get(id)[0]) + ", \"description\": "
				+ quote(features.get(id)[1]) + ", \"earned\": true}";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	// as Util.sign: hex MD5 of the secret, then each key and value but api_sig, keys sorted
	private static String sign(Map<String, String> params, String secret) {
		StringBuilder data = new StringBuilder(secret);
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (!entry.getKey().equals("api_sig")) {
				data.append(entry.getKey()).append(entry.getValue());
			}
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
