package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A chat message from the chat socket or a push: chat id (title, and code as a number), sender id (album),
 * sender name (genre), message id (subtitle), temporary id (year), time (duration), text (artist) and
 * picture URL (coverUrl).
 */
public class MediaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private int code;
	private String album;
	private String genre;
	private String subtitle;
	private String year;
	private String duration;
	private String artist;
	private String coverUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
