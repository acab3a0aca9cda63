/*
 * Mutable outcome of one request, which ContentRetriever and the response parsers fill in and pass
 * to the callback. It holds the status and message, a request code, a version, and further numeric
 * code and name fields.
 */
package com.talvirex.lib.cr.data;

public class TaskResult {

	private int version;
	/**
	 * Null until set; when a parser leaves it null, ContentRetriever replaces it with APP_ERROR.
	 */
	private StatusCode statusCode;
	private String statusMessage, txName;
	private int code;
	/**
	 * Holds "0" until set; ContentRetriever overwrites it with the params' request code, which is
	 * null when the caller never set one.
	 */
	private String requestCode = "0";

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getTxName() {
		return txName;
	}

	public void setTxName(String txName) {
		this.txName = txName;
	}
}
