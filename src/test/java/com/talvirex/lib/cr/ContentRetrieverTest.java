package com.talvirex.lib.cr;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskParams;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IResponseParser;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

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
	private LocalServer server;
	private final List<TaskResult> results = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private TaskResult run(String url, HttpMethod method, IResponseParser parser, String rawData) throws Exception {
		TaskParams params = new TaskParams(url, method, values -> { }, parser, results::add,
				Collections.singletonList(new BasicNameValuePair("a", "1")), null, rawData);
		params.setRequestCode("req");
		int before = results.size();
		new ContentRetriever().execute(params);
		LocalServer.await(results, before + 1);
		assertEquals(before + 1, results.size());
		TaskResult result = results.get(before);
		assertEquals("req", result.getRequestCode());
		return result;
	}

	@Test
	public void eachMethodReachesServerAndParsedResultReachesCallback() throws Exception {
		assertEquals("GET ", run(server.url("/g"), HttpMethod.GET, LocalServer.PARSER, null).getStatusMessage());
		assertEquals("POST a=1", run(server.url("/p"), HttpMethod.POST, LocalServer.PARSER, null).getStatusMessage());
		TaskResult put = run(server.url("/u"), HttpMethod.PUT, LocalServer.PARSER, "{\"x\":2}");
		assertEquals(StatusCode.OK, put.getStatusCode());
		assertEquals("PUT {\"x\":2}", put.getStatusMessage());
		assertEquals("DELETE ", run(server.url("/d"), HttpMethod.DELETE, LocalServer.PARSER, null).getStatusMessage());
		assertEquals(4, server.hits.get());
	}

	@Test
	public void unreachableHostGivesNetworkError() throws Exception {
		TaskResult result = run(LocalServer.unreachableUrl(), HttpMethod.GET, LocalServer.PARSER, null);
		assertEquals(StatusCode.NETWORK_ERR, result.getStatusCode());
	}

	@Test
	public void parserFailuresBecomeErrorCodes() throws Exception {
		assertEquals(StatusCode.SYS_ERROR, run(server.url("/"), HttpMethod.GET, (json, p) -> {
			throw new JSONException("bad");
		}, null).getStatusCode());
		assertEquals(StatusCode.APP_ERROR, run(server.url("/"), HttpMethod.GET, (json, p) -> new TaskResult(), null)
				.getStatusCode());
	}
}
