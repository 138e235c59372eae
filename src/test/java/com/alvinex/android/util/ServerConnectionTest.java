/*
 * Checks ServerConnection against a local JDK HttpServer on a port the system picks. The handler
 * records each request into a shared field, and the alvinex.server system property is set to that
 * server's address. Setup runs before each test, and teardown clears the property and stops the
 * server. The tests then compare the recorded method, path with query, Content-Type and body with
 * what the connection sent, and check that responses come back or are null.
 */
package com.alvinex.android.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ServerConnectionTest {

	private HttpServer server;
	/**
	 * Written on the server's handler thread and read by the test after the blocking call returns.
	 * It holds the method and URI on the first line, the Content-Type on the second, then the raw
	 * body.
	 */
	private String received;

	@Before
	public void start() throws Exception {
		// Port 0 lets the operating system choose a free port, which getAddress().getPort() reads
		// back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body;
			// Every request gets this same reply, so a test can compare the returned bytes
			// exactly.
			byte[] reply = "{\"status\":\"20\"}".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// This is set after start() so that the assigned port is known when the address is built.
		System.setProperty("alvinex.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		System.clearProperty("alvinex.server");
		server.stop(0);
	}

	@Test
	public void urlencodedPostGoesToTheSettingKeepingPathAndQuery() {
		ServerConnection conn = new ServerConnection();
		// The host in this URL is never reached: the test expects the request at the local server,
		// keeping the path and the query x=1.
		conn.makeControlableConnection("http://api.example/services/users/login?x=1", "email=a%40b.c&password=p".getBytes());
		assertEquals("{\"status\":\"20\"}", new String(conn.getControlableConnectionResponse()));
		conn.stopControlableConnection();
		// Stopping a second time must not throw.
		conn.stopControlableConnection();
		assertEquals("POST /services/users/login?x=1\napplication/x-www-form-urlencoded\nemail=a%40b.c&password=p", received);
	}

	@Test
	public void multipartPostCarriesParamsAndFiles() {
		Hashtable params = new Hashtable();
		params.put("token", "abc");
		ServerConnection conn = new ServerConnection();
		conn.makeControlableConnection("https://shop.example/services/users/editavatar", params,
				new String[] { "avatar" }, new String[] { "finalimages.jpg" }, new String[] { "image/jpeg" },
				new byte[][] { "JPEGDATA".getBytes() });
		assertNotNull(conn.getControlableConnectionResponse());
		// The boundary is generated, so only the prefix up to it is compared. The message argument
		// prints the recorded request if this fails.
		assertTrue(received, received.startsWith("POST /services/users/editavatar\nmultipart/form-data; boundary="));
		assertTrue(received.contains("name=\"token\"\r\n\r\nabc\r\n"));
		assertTrue(received.contains("name=\"avatar\"; filename=\"finalimages.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"));
	}

	@Test
	public void unsetSettingUsesTheUrlAndFailureGivesNull() {
		// With the setting cleared, the URL itself is used. Here it names the local server
		// directly by its port.
		System.clearProperty("alvinex.server");
		ServerConnection conn = new ServerConnection();
		conn.makeControlableConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/direct", null);
		assertTrue(received.startsWith("POST /direct"));
		// Once the server is stopped, the second call cannot connect, and its response is expected
		// to be null, as is getResponse(null).
		server.stop(0);
		conn.makeControlableConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/direct", null);
		assertNull(conn.getControlableConnectionResponse());
		assertNull(ServerConnection.getResponse(null));
	}
}
