package com.talvirex.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A small working replacement of the SpeakZ server, for running the app here. It holds users,
 * chats, messages, blocks, reports and settings in memory (Store) and serves, on 127.0.0.1:
 * - https (443) and http (80): the REST calls on ServerConfig.serverUrl (RestApi), the files
 *   uploaded with chat/uploadfile or sign-up under /app/... of the media hosts, the web pages the
 *   app opens (http://m.chatapp.example/app/about.html, privacy_policy.html, terms_of_use.html),
 *   and for graph.facebook.com a plain stand-in of the Graph API and pictures (GraphApi);
 * - ws (8080): the chat socket (ChatServer).
 * The app's host names reach it through the hosts file stubs/hosts given to the JVM with
 * -Djdk.net.hosts.file; its https certificate is self-signed, made with keytool on first start,
 * and the JVM that runs the app trusts it through -Djavax.net.ssl.trustStore (see trustStoreFile).
 * Start it on its own with main, or in-process with start() and stop().
 */
public class SpeakZServer {

	static final String HOST = "127.0.0.1";
	static final String STORE_PASSWORD = "speakz";

	static SpeakZServer running;

	final Store store = new Store();
	private final RestApi rest = new RestApi(store);
	private final GraphApi graph = new GraphApi(store);
	private HttpServer http;
	private HttpsServer https;
	private ChatServer chat;
	private ExecutorService executor;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[SpeakZServer] running; trust store for the app's JVM: " + trustStoreFile().getAbsolutePath());
		Thread.currentThread().join();
	}

	/**
	 * Starts the server with an empty state; does nothing when it already runs. Its threads are
	 * daemons (they are made from a daemon thread), so an in-process start does not keep the JVM
	 * alive.
	 */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		final SpeakZServer server = new SpeakZServer();
		final Exception[] failure = new Exception[1];
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					server.open();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "SpeakZServer start");
		starter.setDaemon(true);
		starter.start();
		starter.join();
		if (failure[0] != null) {
			throw failure[0];
		}
		running = server;
	}

	public static synchronized void stop() {
		if (running == null) {
			return;
		}
		running.close();
		running = null;
	}

	/** Closes every chat socket from the server's side, as a dropped network would. */
	public static void dropChatSockets() {
		for (org.java_websocket.WebSocket ws : running.chat.getConnections()) {
			ws.closeConnection(1006, "dropped");
		}
	}

	/** The text of the last SMS the server sent to a phone number (the code sent by SMS), or null. */
	public static String lastSms(String phone) {
		if (running == null) {
			return null;
		}
		synchronized (running.store) {
			return running.store.lastSms(phone);
		}
	}

	/**
	 * Names the Facebook account of an access token in the Graph stand-in and returns its id; a
	 * token not named this way gets an account of its own on first use.
	 */
	public static String facebookUser(String accessToken, String firstName, String lastName, String gender) {
		if (running == null) {
			throw new IllegalStateException("server not started");
		}
		synchronized (running.store) {
			Store.FacebookUser f = running.store.facebookUser(accessToken);
			f.firstName = firstName;
			f.lastName = lastName;
			f.gender = gender;
			return f.id;
		}
	}

	/** Directory of the server's key store: -Dspeakz.server.dir, else beside the trust store, else target/speakz-server. */
	static File serverDir() {
		String dir = System.getProperty("speakz.server.dir");
		if (dir != null) {
			return new File(dir);
		}
		String trust = System.getProperty("javax.net.ssl.trustStore");
		if (trust != null && new File(trust).getAbsoluteFile().getParentFile() != null) {
			return new File(trust).getAbsoluteFile().getParentFile();
		}
		return new File("target/speakz-server");
	}

	/** The trust store holding the server's certificate: -Djavax.net.ssl.trustStore when set, else speakz-truststore.jks in serverDir. */
	public static File trustStoreFile() {
		String trust = System.getProperty("javax.net.ssl.trustStore");
		return trust != null ? new File(trust) : new File(serverDir(), "speakz-truststore.jks");
	}

	/**
	 * The https key: a self-signed certificate for all the app's host names, made with the JDK's
	 * keytool when missing; its certificate is written to the trust store (JKS, password "speakz").
	 */
	static SSLContext sslContext() throws Exception {
		File dir = serverDir();
		dir.mkdirs();
		File keyFile = new File(dir, "speakz-server.p12");
		File trustFile = trustStoreFile();
		if (!keyFile.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "speakz", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=SpeakZ server replacement",
					"-ext", "SAN=dns:m.messenger.example,dns:graph.facebook.com,dns:chat.example,dns:media.example,"
							+ "dns:m.chat.example,dns:m.chatapp.example,dns:localhost,ip:127.0.0.1",
					"-keystore", keyFile.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
					"-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		Certificate cert = keys.getCertificate("speakz");
		if (!holds(trustFile, cert)) {
			KeyStore trust = KeyStore.getInstance("JKS");
			trust.load(null, null);
			trust.setCertificateEntry("speakz", cert);
			if (trustFile.getAbsoluteFile().getParentFile() != null) {
				trustFile.getAbsoluteFile().getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(trustFile)) {
				trust.store(out, STORE_PASSWORD.toCharArray());
			}
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Whether a trust store file already holds the certificate. */
	static boolean holds(File trustFile, Certificate cert) {
		if (!trustFile.exists()) {
			return false;
		}
		try (InputStream in = new FileInputStream(trustFile)) {
			KeyStore trust = KeyStore.getInstance("JKS");
			trust.load(in, null);
			return trust.getCertificateAlias(cert) != null;
		} catch (Exception e) {
			return false;
		}
	}

	private void open() throws Exception {
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "SpeakZServer http");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		};
		try {
			http = HttpServer.create(new InetSocketAddress(HOST, 80), 50);
			http.createContext("/", handler);
			http.setExecutor(executor);
			https = HttpsServer.create(new InetSocketAddress(HOST, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", handler);
			https.setExecutor(executor);
			chat = new ChatServer(new InetSocketAddress(HOST, 8080), store);
			http.start();
			https.start();
			chat.start();
		} catch (Exception e) {
			close();
			throw e;
		}
		System.out.println("[SpeakZServer] http :80, https :443, chat socket :8080 on " + HOST);
	}

	private void close() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (chat != null) {
			try {
				chat.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					into.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
				} catch (Exception e) {
					into.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = readAll(exchange.getRequestBody());

		if (host.equals("graph.facebook.com")) {
			if (path.matches("(/v\\d+\\.\\d+)?/[^/]+/picture/?")) {
				String id = path.replaceFirst("(/v\\d+\\.\\d+)?/", "").replaceFirst("/picture/?$", "");
				reply(exchange, 200, "image/png", GraphApi.picture(id));
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(body, params);
			}
			GraphApi.Answer answer = graph.handle(method, path, params);
			reply(exchange, answer.code, "application/json; charset=UTF-8", answer.body.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("/app/index.php")) {
			String token = exchange.getRequestHeaders().getFirst("fbAccessToken");
			String answer = rest.handle(method, exchange.getRequestURI().getRawQuery(), body, token);
			reply(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("/app/")) {
			String name = path.substring("/app/".length());
			String page = page(name);
			if (page != null) {
				reply(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] file;
			synchronized (store) {
				file = store.files.get(name);
			}
			if (file != null) {
				String lower = name.toLowerCase();
				String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
				reply(exchange, 200, type, file);
				return;
			}
		}
		reply(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	/** The web pages the app opens in WebViewFragment. */
	static String page(String name) {
		String title, text;
		if (name.equals("about.html")) {
			title = "About SpeakZ";
			text = "SpeakZ lets you chat with people nearby, your contacts and your Facebook friends under a nickname. "
					+ "You decide when the other side may see who you are: ask to identify, accept, decline or revoke at any time.";
		} else if (name.equals("privacy_policy.html")) {
			title = "Privacy Policy";
			text = "SpeakZ keeps your nickname, picture, phone number or Facebook id, your chats and your settings to run the service. "
					+ "Your real name and picture are shown to a chat mate only after you accept an identification request. "
					+ "Blocked users can not find or message you.";
		} else if (name.equals("terms_of_use.html")) {
			title = "Terms of Use";
			text = "Be respectful. Do not harass, impersonate or spam other users. "
					+ "Reported users may be removed. You are responsible for what you send.";
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
	}
}
