package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.io.Serializable;
import java.util.List;

/**
 * One chat (chat/loadChat): id (title), usera (subtitle), userb (url), start time (imageUrl), identified
 * (date, "1" once identified), blocked (author), unread count, unreadb (thumbnail), unreada (category),
 * block (tagline), its messages (items) and its mate (profiles). Kept in a Bundle, so Serializable.
 */
public class ListingResult extends TaskResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String subtitle;
	private String url;
	private String imageUrl;
	private String date;
	private String author;
	private int count;
	private String thumbnail;
	private String category;
	private String tagline;
	private List<PageItem> items;
	private List<Product> profiles;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public void setItems(List<PageItem> items) {
		this.items = items;
	}

	public List<Product> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<Product> profiles) {
		this.profiles = profiles;
	}
}
