/*
 * Checks ContentRetriever against a LocalServer on this machine: each test builds TaskParams,
 * executes a retriever, and waits until the result callback has appended one more TaskResult to
 * results. The run helpers tag every request with a request code and check it comes back on the
 * result, so each test also checks that it is carried through. closed holds what a raw socket
 * thread saw; it is a CopyOnWriteArrayList because that thread writes while the test thread reads.
 */
package com.talvirex.lib.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskParams;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.URLParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's SpeakZ is not in this build's scope
public class ContentRetrieverTest {
	/**
	 * A fresh server for each test, stopped after it.
	 */
	private LocalServer server;
	private final List<TaskResult> results = new ArrayList<>();
	private final List<Object> closed = new CopyOnWriteArrayList<>();

	@Before
	public void start() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private TaskResult run(String url, HttpMethod method, IResponseParser parser, String rawData) throws Exception {
		// The progress manager does nothing, and the single pair a=1 goes with every request made
		// here; the POST check below expects it as the body.
		return run(new TaskParams(url, method, values -> { }, parser, results::add,
				Collections.singletonList(new BasicNameValuePair("a", "1")), null, rawData));
	}

	private TaskResult run(TaskParams params) throws Exception {
		params.setRequestCode("req");
		// Counting from the size before lets several requests in one test each find their own
		// result.
		int before = results.size();
		new ContentRetriever().execute(params);
		// The callback runs in the background, so the list is waited on before it is read.
		LocalServer.await(results, before + 1);
		assertEquals(before + 1, results.size());
		TaskResult result = results.get(before);
		assertEquals("req", result.getRequestCode());
		return result;
	}

	@Test
	public void eachMethodReachesServerAndParsedResultReachesCallback() throws Exception {
		// The expected messages are the method and the body the server received: none for GET and
		// DELETE, the form pair for POST, the raw JSON for PUT.
		assertEquals("GET ", run(server.url("/g"), HttpMethod.GET, LocalServer.PARSER, null).getStatusMessage());
		assertEquals("POST a=1", run(server.url("/p"), HttpMethod.POST, LocalServer.PARSER, null).getStatusMessage());
		TaskResult put = run(server.url("/u"), HttpMethod.PUT, LocalServer.PARSER, "{\"x\":2}");
		assertEquals(StatusCode.OK, put.getStatusCode());
		assertEquals("PUT {\"x\":2}", put.getStatusMessage());
		assertEquals("DELETE ", run(server.url("/d"), HttpMethod.DELETE, LocalServer.PARSER, null).getStatusMessage());
		// One server hit per request.
		assertEquals(4, server.hits.get());
	}

	@Test
	public void unreachableHostGivesNetworkError() throws Exception {
		TaskResult result = run(LocalServer.unreachableUrl(), HttpMethod.GET, LocalServer.PARSER, null);
		assertEquals(StatusCode.NETWORK_ERR, result.getStatusCode());
	}

	@Test
	public void parserFailuresBecomeErrorCodes() throws Exception {
		// A parser that throws gives SYS_ERROR and one returning a bare TaskResult gives
		// APP_ERROR; the third case passes no two-argument parser but a three-argument one in a
		// later slot, and its JSONException also gives SYS_ERROR.
		assertEquals(StatusCode.SYS_ERROR, run(server.url("/"), HttpMethod.GET, (json, p) -> {
			throw new JSONException("bad");
		}, null).getStatusCode());
		assertEquals(StatusCode.APP_ERROR, run(server.url("/"), HttpMethod.GET, (json, p) -> new TaskResult(), null)
				.getStatusCode());
		assertEquals(StatusCode.SYS_ERROR, run(new TaskParams(server.url("/"), HttpMethod.GET, values -> { }, null,
				results::add, null, null, null, (json, p, result) -> {
					throw new JSONException("bad");
				})).getStatusCode());
	}

	@Test
	public void requestWithoutProgressManagerReachesCallback() throws Exception {
		// A null progress manager still lets the result reach the callback.
		assertEquals(1, run(new TaskParams(server.url("/"), HttpMethod.GET, null, LocalServer.PARSER, results::add,
				null, null)).getCode());
	}

	@Test
	public void cookiesAreStoredByNameAndValue() throws Exception {
		BasicCookieStore cookies = new BasicCookieStore();
		run(new TaskParams(server.url("/"), HttpMethod.GET, values -> { }, LocalServer.PARSER, results::add, null,
				null, null, null, cookies));
		// The cookie set by the server's answer, sid=abc, lands in the store passed with the
		// request.
		assertEquals("sid", cookies.getCookies().get(0).getName());
		assertEquals("abc", cookies.getCookies().get(0).getValue());
	}

	@Test
	public void connectionIsClosedOnceTheAnswerIsRead() throws Exception {
		// A raw socket on a free loopback port with a backlog of 1 lets the test see the
		// connection itself.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket socket = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads request lines up to the blank line that ends the headers.
					while (!in.readLine().isEmpty()) {
					}
					// Sends a complete two-byte answer, then keeps reading: read gives -1 only
					// once the client closes its side, and the 10 second timeout turns a
					// connection left open into an exception in closed.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
					socket.setSoTimeout(10000);
					closed.add(socket.getInputStream().read());
				} catch (Exception e) {
					closed.add(e);
				}
			}).start();
			run(new TaskParams("http://127.0.0.1:" + listener.getLocalPort() + "/", HttpMethod.GET, values -> { },
					(json, p) -> new TaskResult(), results::add, null, null));
			LocalServer.await(closed, 1);
			// -1 means the client closed the connection after reading the answer.
			assertEquals(-1, closed.get(0));
		}
	}

	@Test
	public void encryptedUrlKeepsItsAddress() {
		TaskParams params = new TaskParams();
		params.url = "http://host/path?q=abc";
		params.encryptURL();
		// Only the query value changes: everything up to q= stays, while abc does not survive.
		assertTrue(params.url.startsWith("http://host/path?q="));
		assertFalse(params.url.endsWith("=abc"));

		URLParameters url = new URLParameters();
		url.setMainurl("http://host/path?q=abc");
		url.setPara("b", "2");
		// setPara keeps that prefix of the main URL and appends the new pair with an ampersand.
		assertTrue(url.getPara().startsWith("http://host/path?q="));
		assertTrue(url.getPara().endsWith("&b=2"));
	}
}
