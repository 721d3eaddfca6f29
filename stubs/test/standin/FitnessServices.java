/*
 * STAND-IN: the two fitness services the app shares workouts with, which can't be reached from
 * here. A small HTTP server on 127.0.0.1 for the paths HttpUtil2 calls: it issues tokens for the
 * form fields it receives, refreshes them, accepts workout uploads carrying a Bearer token it
 * issued (answering with the stored workout's id) and refuses any other token. start() points
 * HttpUtil2's address settings at it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FitnessServices {
	private HttpServer server;
	private int issued = 0;
	/** Per service ("mmf", "mfp"): the valid access tokens and refresh tokens. */
	private final Map<String, Set<String>> accessTokens = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> refreshTokens = new HashMap<String, Set<String>>();
	/** The workouts received, as sent, per service. */
	public final Map<String, List<String>> workouts = new HashMap<String, List<String>>();

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v7.1/oauth2/access_token", exchange -> token(exchange, "mmf"));
		server.createContext("/v2/oauth2/token", exchange -> token(exchange, "mfp"));
		server.createContext("/v7.1/workout/", exchange -> workout(exchange, "mmf"));
		server.createContext("/v2/diary", exchange -> workout(exchange, "mfp"));
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("treadmill.mapmyfitness.url", address);
		System.setProperty("treadmill.mapmyapi.url", address);
		System.setProperty("treadmill.myfitnesspal.url", address);
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("treadmill.mapmyfitness.url");
		System.clearProperty("treadmill.mapmyapi.url");
		System.clearProperty("treadmill.myfitnesspal.url");
	}

	private static Set<String> of(Map<String, Set<String>> map, String service) {
		if (!map.containsKey(service)) {
			map.put(service, new HashSet<String>());
		}
		return map.get(service);
	}

	private synchronized void token(HttpExchange exchange, String service) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : read(exchange).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		String grant = form.get("grant_type");
		// Any non-empty code is granted here for any client_id, with no client secret or redirect
		// URI checked, whereas an OAuth2 server accepts only an authorization code it issued
		// itself.
		boolean granted = !isEmpty(form.get("client_id")) && ("authorization_code".equals(grant) && !isEmpty(form.get("code"))
				|| "refresh_token".equals(grant) && of(refreshTokens, service).remove(form.get("refresh_token")));
		if (!granted) {
			answer(exchange, 400, "{\"error\":\"invalid_grant\"}");
			return;
		}
		issued++;
		String access = service + "-access-" + issued;
		String refresh = service + "-refresh-" + issued;
		// Tokens issued here never expire, though the answer below reports expires_in 3600; a
		// token stays valid until a later grant for the same service clears it.
		of(accessTokens, service).clear();
		of(accessTokens, service).add(access);
		of(refreshTokens, service).add(refresh);
		String user = "mfp".equals(service) ? ",\"user_id\":\"" + (isEmpty(form.get("user_id")) ? "user-" + issued : form.get("user_id")) + "\"" : "";
		answer(exchange, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
				+ "\",\"token_type\":\"Bearer\",\"expires_in\":3600" + user + "}");
	}

	private synchronized void workout(HttpExchange exchange, String service) throws IOException {
		String body = read(exchange);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
		if (!of(accessTokens, service).contains(token)) {
			answer(exchange, 401, "{\"error\":\"invalid_token\"}");
			return;
		}
		if (!workouts.containsKey(service)) {
			workouts.put(service, new ArrayList<String>());
		}
		workouts.get(service).add(body);
		answer(exchange, 201, "{\"id\":" + workouts.get(service).size() + "}");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String read(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
