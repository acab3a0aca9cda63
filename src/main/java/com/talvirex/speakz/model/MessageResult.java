package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

/**
 * An answer holding a number and the server's message (chat/blockUser).
 */
public class MessageResult extends TaskResult {

	private int blockId;
	private String message;

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
