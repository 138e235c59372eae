package com.alvinex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Opens the app's HTTP connections. When the system property alvinex.server is set
 * (e.g. http://127.0.0.1:8080), every request goes to that address, keeping the URL's
 * path and query; unset, the URL is used as given.
 */
public class ServerConnection {

	private HttpURLConnection controlableConnection = null;
	private byte[] controlableResponse = null;

	public ServerConnection() {
	}

	public static String resolve(String url) {
		String server = System.getProperty("alvinex.server");
		if (server == null || server.trim().equals("")) return url;
		try {
			URL u = new URL(url);
			return server.replaceAll("/+$", "") + u.getFile();
		} catch (Exception e) {
			return url;
		}
	}

	/** GET, or POST of postBody when it is not null. */
	public static HttpURLConnection makeConnection(String url, byte[] postBody) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(postBody);
				out.close();
			}
			return conn;
		} catch (Exception e) {
			return null;
		}
	}

	/** The whole body of the reply, or null on failure. */
	public static byte[] getResponse(HttpURLConnection conn) {
		if (conn == null) return null;
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) bytes.write(buffer, 0, n);
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			conn.disconnect();
		}
	}

	/** A cancellable urlencoded POST. */
	public void makeControlableConnection(String url, byte[] body) {
		send(url, "application/x-www-form-urlencoded", body);
	}

	/** urlencoded when fileField is null, otherwise multipart/form-data with one part per file. */
	public void makeControlableConnection(String url, Hashtable params, String[] fileField,
			String[] fileName, String[] fileType, byte[][] fileByte) {
		try {
			if (fileField == null) {
				StringBuffer form = new StringBuffer();
				for (Enumeration e = params.keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					if (form.length() > 0) form.append("&");
					form.append(key + "=" + params.get(key));
				}
				makeControlableConnection(url, form.toString().getBytes("UTF-8"));
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String boundary = "----alvinex" + System.currentTimeMillis();
			for (Enumeration e = params.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
						+ params.get(key) + "\r\n").getBytes("UTF-8"));
			}
			for (int i = 0; i < fileField.length; i++) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField[i]
						+ "\"; filename=\"" + fileName[i] + "\"\r\nContent-Type: " + fileType[i] + "\r\n\r\n").getBytes("UTF-8"));
				body.write(fileByte[i]);
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (Exception e) {
			controlableResponse = null;
		}
	}

	private void send(String url, String contentType, byte[] body) {
		controlableResponse = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			synchronized (this) {
				controlableConnection = conn;
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body == null ? new byte[0] : body);
			out.close();
			controlableResponse = getResponse(conn);
		} catch (Exception e) {
			controlableResponse = null;
		}
	}

	/** The reply of the last controlable connection, or null on failure. */
	public byte[] getControlableConnectionResponse() {
		return controlableResponse;
	}

	/** Safe from any thread, and more than once. */
	public void stopControlableConnection() {
		HttpURLConnection conn;
		synchronized (this) {
			conn = controlableConnection;
			controlableConnection = null;
		}
		if (conn != null) conn.disconnect();
	}
}
