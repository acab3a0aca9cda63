package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A blocked user (user/loadUserSettings): user id (title), nickname (description), Facebook id (source) and
 * avatar name (author).
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String source;
	private String author;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
