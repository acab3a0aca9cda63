/*
 * Extends TaskResult with the list of blocked users and the hidden and muted flags; the list is
 * kept by reference, and both flags stay false until their setters run.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.util.List;

/**
 * The user settings answer (user/loadUserSettings): the blocked users and the hidden and muted
 * flags.
 */
public class ArticleListResult extends TaskResult {

	private List<Article> blockedUsers;
	private boolean hidden;
	private boolean muted;

	public List<Article> getBlockedUsers() {
		return blockedUsers;
	}

	public void setBlockedUsers(List<Article> blockedUsers) {
		this.blockedUsers = blockedUsers;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}
}
