package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.util.List;

/**
 * A page of chat messages (chat/loadMessages).
 */
public class PageListResult extends TaskResult {

	private List<PageItem> pages;

	public List<PageItem> getPages() {
		return pages;
	}

	public void setPages(List<PageItem> pages) {
		this.pages = pages;
	}
}
