/*
 * SpeakZ: a replacement, written for SpeakZ, of the Autobahn Android WebSocket library's
 * de.tavendo.autobahn.WebSocketOptions (that library is not served by any registry here).
 * Holds only the option the app sets.
 */
package de.tavendo.autobahn;

/** Options of a WebSocket connection. */
public class WebSocketOptions {

	private boolean receiveTextMessagesRaw = false;

	/**
	 * Asks for text messages as raw UTF-8 bytes rather than as decoded strings. Only kept: the
	 * app hands no options to a connection, so its handlers always get decoded strings.
	 */
	public void setReceiveTextMessagesRaw(boolean enabled) {
		receiveTextMessagesRaw = enabled;
	}
}
