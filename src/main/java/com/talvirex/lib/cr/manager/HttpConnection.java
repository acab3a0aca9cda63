/*
 * Sends one HTTP request per call (POST, GET, DELETE, DELETE with a body, PUT) and returns the
 * response body as a UTF-8 string. Each request method asks getHttpClient for a brand-new client
 * with its own connection manager. It then sets headers and an optional entity, executes the
 * request, and hands all response headers to the optional IResponseHeader callback. Next it copies
 * Set-Cookie values into the caller's CookieStore, reads the body, and finally shuts the manager
 * down. Nothing is pooled between calls; the only state carried across requests is whatever the
 * caller keeps in the CookieStore it passes in.
 */
package com.talvirex.lib.cr.manager;

import java.io.IOException;
import java.net.HttpCookie;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpConnection {

	String baseUrl = null;

	public HttpConnection() {
	}

	/**
	 * Both params and body may be given, but each replaces the request entity, so a non-null body
	 * wins over the form params; with neither, the POST has no entity. Example: params [a=1] with
	 * a null body sends form-encoded a=1, while the same params with body "{}" send just {}.
	 */
	public String postRequest(String baseUrl, List<NameValuePair> params,
			List<NameValuePair> headers, String body, CookieStore cookieStore,
			IResponseHeader responseHeaderCallback) throws IOException, TimeoutException {
		HttpClient client = getHttpClient();
		try {
			// A malformed URL makes this constructor throw IllegalArgumentException, which skips
			// the timeout conversion below and leaves through the outer catch unchanged.
			HttpPost postMethod = new HttpPost(baseUrl);
			if (headers != null)
				for (NameValuePair param : headers)
					postMethod.addHeader(param.getName(), param.getValue());
			if (params != null)
				postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			if (body != null)
				postMethod.setEntity(new StringEntity(body, "utf-8"));
			// Buffer size and connection timeout are set on this request's own params: 8192 bytes
			// and 60000 ms, a 60-second limit on establishing the connection.
			HttpParams httpParameters = postMethod.getParams();
			int bufferSize = 8192;
			HttpConnectionParams.setSocketBufferSize(httpParameters, bufferSize);
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpResponse response;
			try {
				// The URL's scheme selects the registered socket factory, so https URLs are opened
				// through MySSLSocketFactory and http URLs through plain sockets.
				response = client.execute(postMethod);
			} catch (Exception e) {
				// every execution failure is reported as a timeout
				if (e.getMessage() != null && e.getMessage().contains("timed out")) {
				}
				throw new TimeoutException(e.getMessage());
			}
			// The header callback runs before cookies are stored and before the body is read, so
			// it has already seen the headers even if reading the body later fails.
			HttpEntity entity = response.getEntity();
			if (responseHeaderCallback != null)
				responseHeaderCallback.responseHeaders(response.getAllHeaders());

			if (cookieStore != null) {
				// One Set-Cookie header may hold several cookies. Only name and value are copied,
				// so domain, path and expiry from the header are dropped. A malformed header makes
				// HttpCookie.parse throw IllegalArgumentException, which leaves through the outer
				// catch.
				for (int i = 0; i < response.getHeaders("Set-Cookie").length; ++i) {
					Header header = response.getHeaders("Set-Cookie")[i];
					for (HttpCookie cookie : HttpCookie.parse(header.getValue()))
						cookieStore.addCookie(new BasicClientCookie(cookie.getName(),
								cookie.getValue()));
				}
			}
			// The body is consumed here, inside the try, because the finally block shuts down the
			// connection manager and closes the connection that the entity streams from.
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Throwable e) {
			// The throw keyword only satisfies the compiler: sneakyThrow never returns, so
			// TimeoutException, IOException or any runtime error passes through unchanged.
			throw sneakyThrow(e);
		} finally {
			// Runs on success and failure alike. Because every call builds its own client,
			// shutting its manager down releases only that call's connections.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Same flow as postRequest but with no entity: headers only, then execute, callback, cookies
	 * and body.
	 */
	public String getRequest(String baseUrl, List<NameValuePair> headers,
			CookieStore cookieStore, IResponseHeader responseHeaderCallback) throws IOException, TimeoutException {
		HttpClient client = getHttpClient();
		try {
			HttpGet getMethod = new HttpGet(baseUrl);
			if (headers != null)
				for (NameValuePair param : headers)
					getMethod.addHeader(param.getName(), param.getValue());
			HttpParams httpParameters = getMethod.getParams();
			int bufferSize = 8192;
			HttpConnectionParams.setSocketBufferSize(httpParameters, bufferSize);
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpResponse response;
			try {
				response = client.execute(getMethod);
			} catch (Exception e) {
				// every execution failure is reported as a timeout
				if (e.getMessage() != null && e.getMessage().contains("timed out")) {
				}
				throw new TimeoutException(e.getMessage());
			}
			HttpEntity entity = response.getEntity();
			if (responseHeaderCallback != null)
				responseHeaderCallback.responseHeaders(response.getAllHeaders());

			if (cookieStore != null) {
				for (int i = 0; i < response.getHeaders("Set-Cookie").length; ++i) {
					Header header = response.getHeaders("Set-Cookie")[i];
					for (HttpCookie cookie : HttpCookie.parse(header.getValue()))
						cookieStore.addCookie(new BasicClientCookie(cookie.getName(),
								cookie.getValue()));
				}
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Plain DELETE with no entity; otherwise identical to getRequest.
	 */
	public String deleteRequest(String baseUrl, List<NameValuePair> headers,
			CookieStore cookieStore, IResponseHeader responseHeaderCallback) throws IOException, TimeoutException {
		HttpClient client = getHttpClient();
		try {
			HttpDelete deleteMethod = new HttpDelete(baseUrl);
			if (headers != null)
				for (NameValuePair param : headers)
					deleteMethod.addHeader(param.getName(), param.getValue());
			HttpParams httpParameters = deleteMethod.getParams();
			int bufferSize = 8192;
			HttpConnectionParams.setSocketBufferSize(httpParameters, bufferSize);
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpResponse response;
			try {
				response = client.execute(deleteMethod);
			} catch (Exception e) {
				// every execution failure is reported as a timeout
				if (e.getMessage() != null && e.getMessage().contains("timed out")) {
				}
				throw new TimeoutException(e.getMessage());
			}
			HttpEntity entity = response.getEntity();
			if (responseHeaderCallback != null)
				responseHeaderCallback.responseHeaders(response.getAllHeaders());

			if (cookieStore != null) {
				for (int i = 0; i < response.getHeaders("Set-Cookie").length; ++i) {
					Header header = response.getHeaders("Set-Cookie")[i];
					for (HttpCookie cookie : HttpCookie.parse(header.getValue()))
						cookieStore.addCookie(new BasicClientCookie(cookie.getName(),
								cookie.getValue()));
				}
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Unlike postRequest, body is wrapped unconditionally, so a null body fails with
	 * IllegalArgumentException while building the entity, before any request is sent; sneakyThrow
	 * rethrows that failure.
	 */
	public String deleteWithBodyRequest(String baseUrl, List<NameValuePair> headers,
			 String body, CookieStore cookieStore,
			  IResponseHeader responseHeaderCallback) throws IOException, TimeoutException {
		HttpClient client = getHttpClient();
		try {
			HttpDeleteWithBody deleteMethod = new HttpDeleteWithBody(baseUrl);
			if (headers != null)
				for (NameValuePair param : headers)
					deleteMethod.addHeader(param.getName(), param.getValue());
			deleteMethod.setEntity(new StringEntity(body, "utf-8"));
			HttpParams httpParameters = deleteMethod.getParams();
			int bufferSize = 8192;
			HttpConnectionParams.setSocketBufferSize(httpParameters, bufferSize);
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpResponse response;
			try {
				response = client.execute(deleteMethod);
			} catch (Exception e) {
				// every execution failure is reported as a timeout
				if (e.getMessage() != null && e.getMessage().contains("timed out")) {
				}
				throw new TimeoutException(e.getMessage());
			}
			HttpEntity entity = response.getEntity();
			if (responseHeaderCallback != null)
				responseHeaderCallback.responseHeaders(response.getAllHeaders());

			if (cookieStore != null) {
				for (int i = 0; i < response.getHeaders("Set-Cookie").length; ++i) {
					Header header = response.getHeaders("Set-Cookie")[i];
					for (HttpCookie cookie : HttpCookie.parse(header.getValue()))
						cookieStore.addCookie(new BasicClientCookie(cookie.getName(),
								cookie.getValue()));
				}
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Builds a fresh client on every call. It uses HTTP/1.1 with UTF-8 as the content charset,
	 * plain sockets on port 80 for http and MySSLSocketFactory on port 443 for https, all behind a
	 * ThreadSafeClientConnManager. Any setup failure is printed and null is returned.
	 */
	public HttpClient getHttpClient() {
		HttpClient client = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with a null stream and password creates an empty key store, which satisfies
			// the argument of the SSLSocketFactory parent constructor; server certificates are
			// checked by TrustAllManager instead.
			trustStore.load(null, null);
			MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params,
					registry);
			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EXCEPTION IN GET HTTPCLIENT"
					+ e.getStackTrace());
			client = null;
		}
		return client;
	}

	/**
	 * Same entity rules as postRequest: params become a form-encoded entity, and a non-null body
	 * replaces it.
	 */
	public String putRequest(String baseUrl, List<NameValuePair> params,
			List<NameValuePair> headers, String body, CookieStore cookieStore,
			IResponseHeader responseHeaderCallback) throws IOException, TimeoutException {
		HttpClient client = getHttpClient();
		try {
			HttpPut putMethod = new HttpPut(baseUrl);
			if (headers != null)
				for (NameValuePair param : headers)
					putMethod.addHeader(param.getName(), param.getValue());
			if (params != null)
				putMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			if (body != null)
				putMethod.setEntity(new StringEntity(body, "utf-8"));
			HttpParams httpParameters = putMethod.getParams();
			int bufferSize = 8192;
			HttpConnectionParams.setSocketBufferSize(httpParameters, bufferSize);
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpResponse response;
			try {
				response = client.execute(putMethod);
			} catch (Exception e) {
				// every execution failure is reported as a timeout
				if (e.getMessage() != null && e.getMessage().contains("timed out")) {
				}
				throw new TimeoutException(e.getMessage());
			}
			HttpEntity entity = response.getEntity();
			if (responseHeaderCallback != null)
				responseHeaderCallback.responseHeaders(response.getAllHeaders());

			if (cookieStore != null) {
				for (int i = 0; i < response.getHeaders("Set-Cookie").length; ++i) {
					Header header = response.getHeaders("Set-Cookie")[i];
					for (HttpCookie cookie : HttpCookie.parse(header.getValue()))
						cookieStore.addCookie(new BasicClientCookie(cookie.getName(),
								cookie.getValue()));
				}
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Throwable e) {
			throw sneakyThrow(e);
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as is, without
		// wrapping.
		throw (T) thrown;
	}

}
