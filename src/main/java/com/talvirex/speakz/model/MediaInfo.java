/*
 * Carries one incoming message from the socket or a push to the chat screens; the chat id is held
 * twice, as text and as an int, and the caller sets both.
 */
package com.talvirex.speakz.model;

import java.io.Serializable;

/**
 * A chat message from the chat socket or a push: chat id (also as a number), sender id and name,
 * message id, temporary id, time, text and picture URL.
 */
public class MediaInfo implements Serializable {

	/**
	 * Fixed so a message put in an Intent or Bundle reads back after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private String chatId;
	/**
	 * Defaults to 0 until setChatRoomId runs; nothing here derives it from chatId, so a caller
	 * that sets only one leaves them disagreeing.
	 */
	private int chatRoomId;
	private String senderId;
	private String senderName;
	private String messageId;
	/**
	 * Kept apart from messageId; both are plain text and either may be null.
	 */
	private String tempId;
	private String time;
	private String text;
	private String pictureUrl;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public int getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(int chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
}
