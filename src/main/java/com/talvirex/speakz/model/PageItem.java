/*
 * Holds one chat message from the parser together with per-row state the chat screen updates
 * later: delivery, receipt and live-arrival flags and a loaded thumbnail.
 */
package com.talvirex.speakz.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One chat message (parseMessage): message id, chat id, sender id, text, time, removed, read
 * state, picture (URL and bitmap) and its row state (delivered, read receipt sent, received
 * live).
 */
public class PageItem implements Serializable {

	/**
	 * Fixed so a message list put in a Bundle reads back after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private String messageId;
	private String chatId;
	private String senderId;
	private String text;
	private String time;
	private String removed;
	private String readState;
	/**
	 * Set on its own, not derived from pictureUrl, so a row can claim a picture with a null URL or
	 * the reverse; callers set both.
	 */
	private boolean hasPicture;
	private String pictureUrl;
	/**
	 * The three row flags start false for every parsed message and change only through their
	 * setters.
	 */
	private boolean delivered;
	/**
	 * Transient because Bitmap is not Serializable; after a round trip through serialization it is
	 * null and has to be set again.
	 */
	private transient Bitmap thumbnail;
	private boolean receiptSent;
	private boolean receivedLive;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRemoved(String removed) {
		this.removed = removed;
	}

	public String getReadState() {
		return readState;
	}

	public void setReadState(String readState) {
		this.readState = readState;
	}

	public boolean hasPicture() {
		return hasPicture;
	}

	public void setHasPicture(boolean hasPicture) {
		this.hasPicture = hasPicture;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public boolean isDelivered() {
		return delivered;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isReceiptSent() {
		return receiptSent;
	}

	public void setReceiptSent(boolean receiptSent) {
		this.receiptSent = receiptSent;
	}

	public boolean isReceivedLive() {
		return receivedLive;
	}

	public void setReceivedLive(boolean receivedLive) {
		this.receivedLive = receivedLive;
	}
}
