/*
 * Runs a loopback HTTP server on a port the OS picks, answering every request with JSON that holds
 * the running hit count, the request method and the request body, plus a session cookie. PARSER
 * turns such an answer into a TaskResult, so a test can tell which request produced a result and
 * how it was sent. await pumps the Robolectric main looper until background work has delivered
 * enough results. A test constructs the server, builds addresses with url(), and must call stop()
 * when done.
 */
package com.talvirex.lib.cr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/** Test helper: an HTTP endpoint on 127.0.0.1 answering {"n":hit,"method":...,"body":...}. */
public class LocalServer {
	/**
	 * Shared by every path and incremented once per answered request, so the first answer carries
	 * n = 1, the second n = 2, and so on.
	 */
	public final AtomicInteger hits = new AtomicInteger();
	private final HttpServer server;

	public LocalServer() throws Exception {
		// Port 0 makes the OS choose a free port; url() reads the chosen port back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read before answering so that the echo holds all of it.
			in.transferTo(body);
			String answer;
			try {
				answer = new JSONObject().put("n", hits.incrementAndGet())
						.put("method", exchange.getRequestMethod())
						.put("body", body.toString(StandardCharsets.UTF_8)).toString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
			// The declared length is the UTF-8 byte count, not the string length, so multi-byte
			// text in the body is neither cut short nor padded.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** A URL on 127.0.0.1 where nothing listens. */
	public static String unreachableUrl() throws Exception {
		// The free port is bound only inside the try block and released when it ends, so nothing
		// listens on the returned port once the method returns, unless another socket claims it
		// later.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/x";
		}
	}

	/** Parses the answer into a TaskResult: code = hit number, message = "METHOD body". */
	public static final IResponseParser PARSER = (json, publisher) -> {
		JSONObject o = new JSONObject(json);
		TaskResult r = new TaskResult();
		r.setStatusCode(StatusCode.OK);
		r.setCode(o.getInt("n"));
		r.setStatusMessage(o.getString("method") + " " + o.getString("body"));
		return r;
	};

	/** Runs the main looper until results holds count entries (AsyncTask works on a real thread). */
	public static void await(List<?> results, int count) throws InterruptedException {
		// The wait is capped at 20 seconds so a missing result cannot hang the run; the caller's
		// assertions then fail on the short list.
		long end = System.currentTimeMillis() + 20000;
		while (results.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs callbacks that were posted after the final size check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
