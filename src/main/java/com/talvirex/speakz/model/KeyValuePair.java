/*
 * Carries one identification-revoke event from the socket parser to the chat screens; every field,
 * the acknowledge value included, is kept as text and is null until set.
 */
package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * An identification revoke from the chat socket: chat id, mate id, mate name and acknowledge
 * value.
 */
public class KeyValuePair implements Serializable {

	/**
	 * Fixed so serialized copies stay readable across compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private String chatId;
	private String mateId;
	private String mateName;
	private String ack;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setMateId(String mateId) {
		this.mateId = mateId;
	}

	public String getMateName() {
		return mateName;
	}

	public void setMateName(String mateName) {
		this.mateName = mateName;
	}

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}
}
