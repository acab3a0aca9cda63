/*
 * Carries one identification request or answer from the socket, with the ids as text and the
 * answer as an int.
 */
package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * An identification request or answer from the chat socket: request id, chat id, approver id,
 * requester id, answer (1 accepted, 0 declined, -1 none yet) and the other user's name.
 */
public class Person implements Serializable {

	/**
	 * Fixed so serialized copies stay readable after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private String requestId;
	private String chatId;
	private String approverId;
	private String requesterId;
	/**
	 * Starts at -1 so a fresh object reads as not yet answered; setAnswer takes any int without
	 * checking that it is -1, 0 or 1.
	 */
	private int answer = -1;
	private String mateName;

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

	public void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public String getMateName() {
		return mateName;
	}

	public void setMateName(String mateName) {
		this.mateName = mateName;
	}
}
