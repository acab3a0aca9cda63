/*
 * Holds one loaded chat with its messages and the mate's profiles, mixing text flags with an int
 * unread total as the parser sets them.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.io.Serializable;
import java.util.List;

/**
 * One chat (chat/loadChat): id, the ids of its two users, start time, identified ("1" once
 * identified), blocked, unread count and each user's unread count, block, its messages and its
 * mate (profiles). Kept in a Bundle, so Serializable.
 */
public class ListingResult extends TaskResult implements Serializable {

	/**
	 * Fields inherited from TaskResult are written only if TaskResult is itself Serializable;
	 * otherwise they come back as its no-argument constructor leaves them.
	 */
	private static final long serialVersionUID = 1L;

	private String chatId;
	private String userA;
	private String userB;
	private String startTime;
	private String identified;
	private String blocked;
	/**
	 * The total unread is an int while the per-user counts stay as text; nothing here keeps them
	 * consistent.
	 */
	private int unread;
	private String unreadB;
	private String unreadA;
	private String block;
	/**
	 * Both lists are serialized along with the chat, so they must be Serializable implementations;
	 * PageItem thumbnails are not written.
	 */
	private List<PageItem> messages;
	private List<Product> profiles;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setUserA(String userA) {
		this.userA = userA;
	}

	public void setUserB(String userB) {
		this.userB = userB;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getIdentified() {
		return identified;
	}

	public void setIdentified(String identified) {
		this.identified = identified;
	}

	public void setBlocked(String blocked) {
		this.blocked = blocked;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setUnreadB(String unreadB) {
		this.unreadB = unreadB;
	}

	public void setUnreadA(String unreadA) {
		this.unreadA = unreadA;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public void setMessages(List<PageItem> messages) {
		this.messages = messages;
	}

	public List<Product> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<Product> profiles) {
		this.profiles = profiles;
	}
}
