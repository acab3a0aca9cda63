package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

/**
 * An answer holding a number and the server's message (chat/blockUser).
 */
public class MessageResult extends TaskResult {

	private int count;
	private String message;

	public void setCount(int count) {
		this.count = count;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
