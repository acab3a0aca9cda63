package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A read receipt from the chat socket: chat id (userName), message id (token), read (verified), all read
 * (active) and reader id (email).
 */
public class SessionState2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String token;
	private boolean verified;
	private boolean active;
	private String email;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
