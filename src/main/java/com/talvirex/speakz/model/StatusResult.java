/*
 * Extends TaskResult with one identification request's fields, all kept as text; this class
 * converts nothing, so setTime must receive the time already in local form.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

/**
 * An identification request (chat/loadIdentificationRequest): id, chat id, requester, requested
 * user, type and local time.
 */
public class StatusResult extends TaskResult {

	private String requestId;
	private String chatId;
	private String requesterId;
	private String requestedId;
	private String type;
	/**
	 * Stays null until setTime runs; no default time is filled in.
	 */
	private String time;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	public void setRequestedId(String requestedId) {
		this.requestedId = requestedId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
