/*
 * Carries one read receipt from the socket to the chat screens as text ids and two flags, both
 * false until set.
 */
package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A read receipt from the chat socket: chat id, message id, read, all read and reader id.
 */
public class SessionState2 implements Serializable {

	/**
	 * Fixed so serialized copies stay readable after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private String chatId;
	private String messageId;
	private boolean read;
	/**
	 * Set apart from read; the class does not force one flag when the other is set.
	 */
	private boolean allRead;
	private String readerId;

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isAllRead() {
		return allRead;
	}

	public void setAllRead(boolean allRead) {
		this.allRead = allRead;
	}

	public void setReaderId(String readerId) {
		this.readerId = readerId;
	}
}
