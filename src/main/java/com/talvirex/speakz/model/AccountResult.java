/*
 * Carries the chat list answer as a TaskResult subtype, so a callback can cast the result it
 * receives and read the recent chat and the chat list.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.util.List;

/**
 * The chat list answer (chat/loadchatList): the recent chat and the listed chats.
 */
public class AccountResult extends TaskResult {

	private UserAccount recentChat;
	private List<UserAccount> chats;

	public UserAccount getRecentChat() {
		return recentChat;
	}

	public void setRecentChat(UserAccount recentChat) {
		this.recentChat = recentChat;
	}

	public List<UserAccount> getChats() {
		return chats;
	}

	public void setChats(List<UserAccount> chats) {
		this.chats = chats;
	}
}
