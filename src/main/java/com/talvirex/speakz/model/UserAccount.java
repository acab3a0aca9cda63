/*
 * Holds one chat-list row, filled from the server and then saved and restored through Gson, so
 * every annotated key is part of the stored format. Fields the screen derives, such as the shown
 * name and avatar, sit next to server fields and are saved with them.
 */
package com.talvirex.speakz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One chat of the chat list (parseChatItem): chat id, the ids of its two users, start time,
 * identified, blocked, unread and each user's unread count, last message time, unread count
 * shown, phone, the mate (profile), last message text or media, the shown name, avatar drawable
 * and row flags. Stored by PreferenceStore through Gson.
 */
public class UserAccount implements Serializable {

	/**
	 * Only Java serialization reads this; Gson leaves static fields out of the stored JSON.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson stores each field under its annotated key; renaming a field keeps saved rows readable,
	 * but changing a key makes rows saved before it load with that field at its default.
	 */
	@SerializedName("name") private String chatId;
	@SerializedName("email") private String userA;
	/**
	 * The stored key phone belongs to userB; the phone field below is stored under language. Two
	 * fields may not share a key, as Gson then refuses the class.
	 */
	@SerializedName("phone") private String userB;
	@SerializedName("address") private String startTime;
	@SerializedName("city") private String identified;
	@SerializedName("state") private String blocked;
	/**
	 * A saved row without this key loads with 0; the text unreadCount below is a separate field
	 * and is not kept in step with it.
	 */
	@SerializedName("zip") private int unread;
	@SerializedName("note") private String unreadB;
	@SerializedName("website") private String unreadA;
	@SerializedName("company") private String lastMessageTime;
	@SerializedName("nickname") private String unreadCount;
	@SerializedName("language") private String phone;
	/**
	 * Has no annotation, so Gson stores it under its own name, profile; renaming this field
	 * changes the stored key. The nested Product is written with Product's own keys.
	 */
	private Product profile;
	@SerializedName("role") private String lastMessage;
	@SerializedName("username") private String lastMessageMedia;
	/**
	 * These booleans load as false when a stored row lacks their key.
	 */
	@SerializedName("verified") private boolean anonymous;
	@SerializedName("bio") private String displayName;
	@SerializedName("age") private String avatarResource;
	@SerializedName("enabled") private boolean identificationRequested;
	@SerializedName("subscribed") private boolean facebookFriend;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setUserA(String userA) {
		this.userA = userA;
	}

	public void setUserB(String userB) {
		this.userB = userB;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getIdentified() {
		return identified;
	}

	public void setIdentified(String identified) {
		this.identified = identified;
	}

	public String getBlocked() {
		return blocked;
	}

	public void setBlocked(String blocked) {
		this.blocked = blocked;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setUnreadB(String unreadB) {
		this.unreadB = unreadB;
	}

	public void setUnreadA(String unreadA) {
		this.unreadA = unreadA;
	}

	public String getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(String lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Product getProfile() {
		return profile;
	}

	public void setProfile(Product profile) {
		this.profile = profile;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setLastMessageMedia(String lastMessageMedia) {
		this.lastMessageMedia = lastMessageMedia;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatarResource() {
		return avatarResource;
	}

	public void setAvatarResource(String avatarResource) {
		this.avatarResource = avatarResource;
	}

	public void setIdentificationRequested(boolean identificationRequested) {
		this.identificationRequested = identificationRequested;
	}

	public boolean isFacebookFriend() {
		return facebookFriend;
	}

	public void setFacebookFriend(boolean facebookFriend) {
		this.facebookFriend = facebookFriend;
	}
}
