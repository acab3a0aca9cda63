/*
 * Carries one blocked user's fields for whatever shows or acts on the settings answer; all fields
 * are plain mutable text, null until their setter runs.
 */
package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A blocked user (user/loadUserSettings): user id, nickname, Facebook id and avatar name.
 */
public class Article implements Serializable {

	/**
	 * Fixed so a serialized copy still reads back after compatible edits; changing it makes older
	 * copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String nickname;
	private String facebookId;
	private String avatarName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getAvatarName() {
		return avatarName;
	}

	public void setAvatarName(String avatarName) {
		this.avatarName = avatarName;
	}
}
