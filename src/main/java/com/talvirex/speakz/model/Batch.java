/*
 * Holds one candidate chat as the parser fills it: numeric ids and flags as ints, the mate as a
 * Product and the messages as PageItem objects.
 */
package com.talvirex.speakz.model;

import java.io.Serializable;
import java.util.List;

/**
 * A chat offered with its mate (parseChatData): chat id, blocked, id, identified, the mate's
 * profile, its first message, start time and the ids of its two users.
 */
public class Batch implements Serializable {

	/**
	 * Kept at 1 so serialized copies survive compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int chatId;
	private int blocked;
	private int id;
	private int identified;
	private Product profile;
	/**
	 * Serializing a Batch writes this list too, so the list set here must be a Serializable
	 * implementation such as ArrayList; each PageItem drops its thumbnail on the way.
	 */
	private List<PageItem> messages;
	private String startTime;
	private String userA;
	private String userB;

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdentified() {
		return identified;
	}

	public void setIdentified(int identified) {
		this.identified = identified;
	}

	public Product getProfile() {
		return profile;
	}

	public void setProfile(Product profile) {
		this.profile = profile;
	}

	public void setMessages(List<PageItem> messages) {
		this.messages = messages;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setUserA(String userA) {
		this.userA = userA;
	}

	public void setUserB(String userB) {
		this.userB = userB;
	}
}
