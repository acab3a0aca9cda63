/*
 * Wraps each https connection: install registers a URLStreamHandlerFactory that, for https only,
 * opens the JDK's own connection and wraps it in an AndroidHttps. Nearly every HttpsURLConnection
 * method is forwarded to that wrapped connection, so headers, method, timeouts, streams and
 * response live there. Only chunked streaming mode is dropped. install runs once per class copy
 * behind a static flag, and tolerates a factory already set, since the JVM accepts only one.
 */
package com.talvirex.speakz.start;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Part of the host: https URL connections as Android's HttpURLConnection makes them. Under
 * Robolectric, URL.openConnection gives the JDK's connection, which refuses to read the answer of
 * a GET once chunked streaming mode is set (it wants to write a body); Android's sends the GET.
 * The Facebook SDK sets chunked mode on every Graph request (Request.createConnection), so here
 * that mode is left to the JDK's own buffering; everything else goes to the JDK's connection.
 */
public class AndroidHttps extends HttpsURLConnection {

	/**
	 * Set once install has run in this class copy; install is synchronized so two threads cannot
	 * both try to register.
	 */
	private static boolean installed;

	/** Installs the https handler for this JVM (once). */
	public static synchronized void install() throws IOException {
		if (installed)
			return;
		// A URL made before the factory keeps the JDK's own https handler; URLs made against it inherit it.
		final URL jdk = new URL("https://localhost/");
		try {
			// Returning null for other protocols leaves them with the JDK's default handlers.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					// Building the URL against jdk gives it the JDK's handler instead of this
					// factory's, which would otherwise open another AndroidHttps and loop; only
					// https URLs get here, so the result can be cast to HttpsURLConnection.
					return new AndroidHttps(url, (HttpsURLConnection) new URL(jdk, url.toString()).openConnection());
				}
			});
		} catch (Error alreadySet) {
			// another copy of this class (another Robolectric sandbox) installed it
		}
		// Set even when another copy's factory was already in place, so later calls return at
		// once.
		installed = true;
	}

	private final HttpsURLConnection jdk;

	/**
	 * super(url) only records the URL; the wrapper opens no socket of its own.
	 */
	private AndroidHttps(URL url, HttpsURLConnection jdk) {
		super(url);
		this.jdk = jdk;
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength) {
	}

	/**
	 * Connecting, and the response calls below, act on the wrapped connection, so its answer is
	 * what the app reads.
	 */
	@Override public void connect() throws IOException { jdk.connect(); }
	@Override public void disconnect() { jdk.disconnect(); }
	@Override public boolean usingProxy() { return jdk.usingProxy(); }
	@Override public String getCipherSuite() { return jdk.getCipherSuite(); }
	@Override public Certificate[] getLocalCertificates() { return jdk.getLocalCertificates(); }
	@Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return jdk.getServerCertificates(); }
	@Override public void setHostnameVerifier(HostnameVerifier v) { jdk.setHostnameVerifier(v); }
	@Override public HostnameVerifier getHostnameVerifier() { return jdk.getHostnameVerifier(); }
	@Override public void setSSLSocketFactory(SSLSocketFactory f) { jdk.setSSLSocketFactory(f); }
	@Override public SSLSocketFactory getSSLSocketFactory() { return jdk.getSSLSocketFactory(); }
	@Override public void setRequestMethod(String method) throws java.net.ProtocolException { jdk.setRequestMethod(method); }
	@Override public String getRequestMethod() { return jdk.getRequestMethod(); }
	@Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
	@Override public void addRequestProperty(String key, String value) { jdk.addRequestProperty(key, value); }
	@Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
	@Override public Map<String, List<String>> getRequestProperties() { return jdk.getRequestProperties(); }
	@Override public void setDoOutput(boolean on) { jdk.setDoOutput(on); }
	@Override public boolean getDoOutput() { return jdk.getDoOutput(); }
	@Override public void setDoInput(boolean on) { jdk.setDoInput(on); }
	@Override public boolean getDoInput() { return jdk.getDoInput(); }
	@Override public void setUseCaches(boolean on) { jdk.setUseCaches(on); }
	@Override public void setConnectTimeout(int ms) { jdk.setConnectTimeout(ms); }
	@Override public int getConnectTimeout() { return jdk.getConnectTimeout(); }
	@Override public void setReadTimeout(int ms) { jdk.setReadTimeout(ms); }
	@Override public int getReadTimeout() { return jdk.getReadTimeout(); }
	@Override public void setInstanceFollowRedirects(boolean on) { jdk.setInstanceFollowRedirects(on); }
	@Override public boolean getInstanceFollowRedirects() { return jdk.getInstanceFollowRedirects(); }
	/**
	 * Both fixed-length forms reach the wrapped connection, so a body of known length is still
	 * streamed as before.
	 */
	@Override public void setFixedLengthStreamingMode(int length) { jdk.setFixedLengthStreamingMode(length); }
	@Override public void setFixedLengthStreamingMode(long length) { jdk.setFixedLengthStreamingMode(length); }
	@Override public OutputStream getOutputStream() throws IOException { return jdk.getOutputStream(); }
	@Override public InputStream getInputStream() throws IOException { return jdk.getInputStream(); }
	@Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
	@Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
	@Override public String getResponseMessage() throws IOException { return jdk.getResponseMessage(); }
	@Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
	@Override public String getHeaderField(int n) { return jdk.getHeaderField(n); }
	@Override public String getHeaderFieldKey(int n) { return jdk.getHeaderFieldKey(n); }
	@Override public Map<String, List<String>> getHeaderFields() { return jdk.getHeaderFields(); }
	@Override public int getContentLength() { return jdk.getContentLength(); }
	@Override public String getContentType() { return jdk.getContentType(); }
	@Override public String getContentEncoding() { return jdk.getContentEncoding(); }
}
