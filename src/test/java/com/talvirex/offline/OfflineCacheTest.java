/*
 * Drives OfflineCache against LocalServer in each FetchMode and checks which answer reaches the
 * callback (the live server answer, the stored answer or a network error) and what text is stored
 * under the key afterwards. Each test gets a fresh server and cache, and results collects every
 * TaskResult in arrival order. Network answers come back through the main looper, so tests wait
 * with LocalServer.await. Tests that never call setCacheMode exercise the cache's default mode.
 */
package com.talvirex.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.talvirex.cache.policy.FetchMode;
import com.talvirex.lib.cr.LocalServer;
import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's SpeakZ is not in this build's scope
public class OfflineCacheTest {
	/**
	 * A stored answer in LocalServer's own format but with n = 7, so a result code of 7 proves the
	 * answer came from storage, while live answers start at 1.
	 */
	private static final String STORED = "{\"n\":7,\"method\":\"GET\",\"body\":\"\"}";
	private LocalServer server;
	private OfflineCache cache;
	private final List<TaskResult> results = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = new LocalServer();
		// The cache is built on a real Activity that Robolectric has taken through its setup.
		cache = new OfflineCache(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void stop() {
		server.stop();
	}

	private void request(String key, String url) {
		// Only the key and URL vary: the values callback does nothing, LocalServer.PARSER reads
		// the answer, and results::add records each outcome.
		cache.request(key, url, HttpMethod.GET, values -> { }, LocalServer.PARSER, results::add, null, null, null);
	}

	@Test
	public void internetStoresServerAnswerAndPassesNetworkErrorOn() throws Exception {
		cache.setCacheMode(FetchMode.INTERNET);
		request("k", server.url("/a"));
		LocalServer.await(results, 1);
		assertEquals(1, results.get(0).getCode());
		// The stored text containing "n":1 shows that the first live answer was written under the
		// key.
		assertTrue(cache.loadCached("k").contains("\"n\":1"));

		// Same key, unreachable URL: in INTERNET mode the stored answer from the first request
		// must not be used, so a NETWORK_ERR result is expected.
		request("k", LocalServer.unreachableUrl());
		LocalServer.await(results, 2);
		assertEquals(StatusCode.NETWORK_ERR, results.get(1).getStatusCode());
	}

	@Test
	public void bothFallsBackToStoredAnswerOnNetworkError() throws Exception {
		cache.upsert("k", STORED);
		request("k", LocalServer.unreachableUrl());
		LocalServer.await(results, 1);
		assertEquals(StatusCode.OK, results.get(0).getStatusCode());
		assertEquals(7, results.get(0).getCode());
	}

	@Test
	public void bothPassesNetworkErrorOnWhenNothingStored() throws Exception {
		request("k", LocalServer.unreachableUrl());
		LocalServer.await(results, 1);
		assertEquals(StatusCode.NETWORK_ERR, results.get(0).getStatusCode());
	}

	@Test
	public void localServesStoredAnswerWithoutServer() throws Exception {
		cache.upsert("k", STORED);
		cache.setCacheMode(FetchMode.LOCAL);
		request("k", server.url("/a"));
		// In LOCAL mode the stored answer is delivered during the request call itself, before any
		// looper idle, so the list already holds one entry.
		assertEquals(1, results.size());
		assertEquals(7, results.get(0).getCode());
		// Idling the looper lets any queued network work run; a hit count of 0 afterwards proves
		// no request ever reached the server.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.hits.get());
		assertEquals(1, results.size());
	}

	@Test
	public void localThenUpdateServesStoredAnswerThenRefreshesIt() throws Exception {
		cache.upsert("k", STORED);
		cache.setCacheMode(FetchMode.LOCAL_THEN_UPDATE);
		request("k", server.url("/a"));
		// The stored answer (n = 7) arrives during the call; the live answer (n = 1) arrives
		// second and also replaces the stored text.
		assertEquals(7, results.get(0).getCode());
		LocalServer.await(results, 2);
		assertEquals(1, results.get(1).getCode());
		assertTrue(cache.loadCached("k").contains("\"n\":1"));
	}

	@Test
	public void localThenUpdateFetchesAndStoresWhenNothingStored() throws Exception {
		cache.setCacheMode(FetchMode.LOCAL_THEN_UPDATE);
		request("k", server.url("/a"));
		LocalServer.await(results, 1);
		// With nothing stored there is no early answer, so exactly one result arrives and it is
		// the live one.
		assertEquals(1, results.size());
		assertEquals(1, results.get(0).getCode());
		assertTrue(cache.loadCached("k").contains("\"n\":1"));
	}
}
