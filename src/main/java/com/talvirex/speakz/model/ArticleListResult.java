package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.util.List;

/**
 * The user settings answer (user/loadUserSettings): the blocked users and the hidden
 * (fromCache) and muted (complete) flags.
 */
public class ArticleListResult extends TaskResult {

	private List<Article> articles;
	private boolean fromCache;
	private boolean complete;

	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
