/*
 * SpeakZ: a replacement, written for SpeakZ, of the Autobahn Android WebSocket library's
 * de.tavendo.autobahn.WebSocketConnection (that library is not served by any registry here).
 * It hands the connection on to org.java-websocket:Java-WebSocket and calls the handler on the
 * app's main looper. Holds only the members the app calls.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A client WebSocket connection. connect() opens it in the background; the handler given to
 * connect() hears onOpen, onTextMessage and onClose on the main looper.
 */
public class WebSocketConnection {

	private static final String TAG = "WebSocketConnection";

	private Client client;
	// the address and handler of the last connect(), kept for reconnect(); disconnect() clears them
	private URI uri;
	private WebSocketConnectionHandler handler;

	/**
	 * Opens a connection to wsUri (ws:// or wss://) in the background. While this connection
	 * is already open or opening, the call is ignored.
	 *
	 * @throws IllegalArgumentException when wsUri is not a WebSocket address
	 */
	public void connect(String wsUri, WebSocketConnectionHandler wsHandler) {
		if (isOpenOrOpening()) {
			// Autobahn throws its WebSocketException when connect is called on an open connection,
			// but this replacement only logs a warning and returns.
			Log.w(TAG, "already connected or connecting to " + uri);
			return;
		}
		URI address;
		try {
			address = new URI(wsUri);
		} catch (URISyntaxException e) {
			// Autobahn reports a bad address or scheme with its checked WebSocketException, but
			// this replacement throws an unchecked IllegalArgumentException.
			throw new IllegalArgumentException("invalid WebSocket address: " + wsUri, e);
		}
		if (!"ws".equalsIgnoreCase(address.getScheme()) && !"wss".equalsIgnoreCase(address.getScheme())) {
			throw new IllegalArgumentException("unsupported scheme: " + wsUri);
		}
		uri = address;
		handler = wsHandler;
		open();
	}

	/** True while the connection is open (handshake done, not closing). */
	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	/**
	 * Opens the connection again to the address of the last connect(). Does nothing when the
	 * connection is open or opening, or when it was closed by disconnect().
	 *
	 * @return whether a new connection was started
	 */
	public boolean reconnect() {
		if (uri == null || isOpenOrOpening()) {
			return false;
		}
		open();
		return true;
	}

	/** Closes the connection; the handler then hears onClose. reconnect() stays off until the next connect(). */
	public void disconnect() {
		uri = null;
		if (client != null) {
			client.close();
		}
	}

	/** Sends a text message. While not connected, the message is dropped. */
	public void sendTextMessage(String payload) {
		if (!isConnected()) {
			Log.w(TAG, "not connected, message dropped");
			return;
		}
		client.send(payload);
	}

	private boolean isOpenOrOpening() {
		if (client == null) {
			return false;
		}
		ReadyState state = client.getReadyState();
		return state == ReadyState.NOT_YET_CONNECTED || state == ReadyState.OPEN;
	}

	private void open() {
		client = new Client(uri, handler);
		client.connect();
	}

	/** Java-WebSocket client whose events are passed to one handler on the main looper. */
	private static class Client extends WebSocketClient {
		private final WebSocketConnectionHandler handler;
		private final Handler mainThread = new Handler(Looper.getMainLooper());

		Client(URI uri, WebSocketConnectionHandler handler) {
			super(uri);
			this.handler = handler;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			mainThread.post(new Runnable() {
				@Override
				public void run() {
					handler.onOpen();
				}
			});
		}

		@Override
		public void onMessage(final String message) {
			mainThread.post(new Runnable() {
				@Override
				public void run() {
					handler.onTextMessage(message);
				}
			});
		}

		@Override
		public void onClose(final int code, final String reason, boolean remote) {
			mainThread.post(new Runnable() {
				@Override
				public void run() {
					handler.onClose(code, reason);
				}
			});
		}

		@Override
		public void onError(Exception e) {
			Log.w(TAG, "WebSocket error: " + e);
		}
	}
}
