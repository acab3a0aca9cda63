/*
 * Carries one presence update from the socket: the user id, an online flag that is false until
 * set, and the last-seen text ready for display.
 */
package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A user's presence from the chat socket: user id, online and last seen as shown.
 */
public class Setting implements Serializable {

	/**
	 * Fixed for serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private boolean online;
	private String lastSeenText;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getLastSeenText() {
		return lastSeenText;
	}

	public void setLastSeenText(String lastSeenText) {
		this.lastSeenText = lastSeenText;
	}
}
