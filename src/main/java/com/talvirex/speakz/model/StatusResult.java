package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

/**
 * An identification request (chat/loadIdentificationRequest): id (code2), chat id (message), requester
 * (detail), requested user (status), type (token) and local time (timestamp).
 */
public class StatusResult extends TaskResult {

	private String code2;
	private String message;
	private String detail;
	private String status;
	private String token;
	private String timestamp;

	public String getCode2() {
		return code2;
	}

	public void setCode2(String code2) {
		this.code2 = code2;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
