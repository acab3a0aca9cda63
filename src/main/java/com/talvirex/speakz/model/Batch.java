package com.talvirex.speakz.model;

import java.io.Serializable;
import java.util.List;

/**
 * A chat offered with its mate (parseChatData): chat id (status), blocked (offset), id (limit), identified
 * (total), the mate (header), its first message (pages), start time (name), usera (label) and userb (note).
 */
public class Batch implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private int offset;
	private int limit;
	private int total;
	private Product header;
	private List<PageItem> pages;
	private String name;
	private String label;
	private String note;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Product getHeader() {
		return header;
	}

	public void setHeader(Product header) {
		this.header = header;
	}

	public void setPages(List<PageItem> pages) {
		this.pages = pages;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
