/*
 * SpeakZ: a replacement, written for SpeakZ, of the Autobahn Android WebSocket library's
 * de.tavendo.autobahn.WebSocketConnectionHandler (that library is not served by any registry here).
 * Holds only the callbacks the app overrides.
 */
package de.tavendo.autobahn;

/**
 * Receives the events of a {@link WebSocketConnection}. Every callback runs on the app's main
 * looper. The bodies do nothing; a handler overrides the events it needs.
 */
public class WebSocketConnectionHandler {

	/** The opening handshake has completed; text can be sent from now on. */
	public void onOpen() {
	}

	/** A text message arrived from the server. */
	public void onTextMessage(String payload) {
	}

	/**
	 * The connection closed or could not be made. code is the close code of the WebSocket
	 * protocol (1000 for a normal close), or a negative one when no connection was made.
	 */
	public void onClose(int code, String reason) {
	}
}
