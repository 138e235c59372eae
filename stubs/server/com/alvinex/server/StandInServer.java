// Stand-in for the app's own server, which can't be had here: a small working replacement on the
// JDK's HTTP server (127.0.0.1 only). It keeps an in-memory store seeded from stubs/server/seed.json
// and answers each path the app calls in the JSON shapes its parsing code reads ("20" = success).
// E-mails it is asked to send go to an outbox instead; images it hands out are one-colour PNGs.
package com.alvinex.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	public static final String MD5_SALT = "MD5_SALT_PLACEHOLDER";

	/** One request: its form or multipart fields, uploaded files and the user its token names. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String body = "";
		JSONObject user;

		Request(String path) {
			this.path = path;
		}

		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public int getInt(String key, int fallback) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		public double getDouble(String key, double fallback) {
			try {
				return Double.parseDouble(get(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	public interface Handler {
		JSONObject handle(Request request) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Boolean> needsLogin = new HashMap<String, Boolean>();
	public final JSONObject seed;
	public final List<JSONObject> users = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	public final List<JSONObject> outbox = new ArrayList<JSONObject>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	public final Map<String, String> gcmRegistrations = new HashMap<String, String>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextUserId = 1;

	public StandInServer(int port) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("alvinex.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8));
		JSONArray seedUsers = seed.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject user = seedUsers.getJSONObject(i);
			users.add(user);
			nextUserId = Math.max(nextUserId, user.getInt("id") + 1);
		}
		UserServices.register(this);
		CatalogServices.register(this);
		OrderServices.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server on " + server.address());
	}

	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A route open to anybody. */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
		needsLogin.put(path, false);
	}

	/** A route for a signed-in user: an unknown token answers 10 (session expired). */
	public void userRoute(String path, Handler handler) {
		routes.put(path, handler);
		needsLogin.put(path, true);
	}

	public synchronized JSONObject userByEmail(String email) {
		for (JSONObject user : users)
			if (user.optString("email").equalsIgnoreCase(email.trim())) return user;
		return null;
	}

	public synchronized JSONObject userBy(String key, String value) {
		for (JSONObject user : users)
			if (!value.equals("") && user.optString(key).equals(value)) return user;
		return null;
	}

	public synchronized JSONObject addUser(JSONObject user) throws Exception {
		user.put("id", nextUserId++);
		users.add(user);
		return user;
	}

	public synchronized String newToken(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	public synchronized void sendMail(String to, String subject, String body) throws Exception {
		outbox.add(new JSONObject().put("to", to).put("subject", subject).put("body", body));
	}

	public static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	public static JSONObject status(String code) throws Exception {
		return new JSONObject().put("status", code);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] reply;
		String type = "application/json";
		try {
			String path = exchange.getRequestURI().getPath();
			Handler handler = routes.get(path);
			if (handler == null) {
				reply = image(path);
				type = "image/png";
			} else {
				Request request = parse(exchange, path);
				JSONObject answer;
				synchronized (this) {
					request.user = tokens.get(request.get("token"));
				}
				if (needsLogin.get(path) && request.user == null) answer = status("10");
				else synchronized (this) {
					answer = handler.handle(request);
				}
				reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Uploaded bytes where the path names an upload, else a one-colour PNG picked by the path. */
	private byte[] image(String path) throws IOException {
		byte[] uploaded = uploads.get(path);
		if (uploaded != null) return uploaded;
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, colour.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static Request parse(HttpExchange exchange, String path) throws IOException {
		Request request = new Request(path);
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) form(query, request);
		byte[] body = exchange.getRequestBody().readAllBytes();
		request.body = new String(body, StandardCharsets.UTF_8);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			multipart(body, "--" + contentType.substring(contentType.indexOf("boundary=") + 9), request);
		} else {
			form(new String(body, StandardCharsets.UTF_8), request);
		}
		return request;
	}

	private static void form(String text, Request request) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			String value = pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// a raw value that is not percent-encoded text stays as sent
			}
			request.params.put(pair.substring(0, eq), value);
		}
	}

	private static void multipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) continue;
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			int nameAt = headers.indexOf("name=\"");
			if (nameAt < 0) continue;
			String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=\"")) request.files.put(name, bytes);
			else request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
