/*
 * Extends TaskResult with one page of messages; the list is stored by reference, not copied.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.util.List;

/**
 * A page of chat messages (chat/loadMessages).
 */
public class PageListResult extends TaskResult {

	private List<PageItem> messages;

	public List<PageItem> getMessages() {
		return messages;
	}

	public void setMessages(List<PageItem> messages) {
		this.messages = messages;
	}
}
