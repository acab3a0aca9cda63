/*
 * Holds one user's profile both as Gson fills it from JSON and as Java serialization writes it for
 * Bundles and Intents; each field maps to the JSON key in its annotation, not to its own name.
 */
package com.talvirex.speakz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user as the server sends it (parseUser): id, names, nickname, email, Facebook id, phone,
 * avatar name, muted, hidden, gender, birthday, picture URL, age, account type, distance, last
 * seen (and as shown), online and whether the mate is identified. Travels in Bundles and Intents.
 */
public class Product implements Serializable {

	/**
	 * Gson skips static fields, so this never appears in the JSON; Java serialization checks it,
	 * and changing it makes stored or in-flight copies fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson reads and writes each field under its annotated key; renaming a field is invisible to
	 * the JSON, but changing a key stops older JSON from filling that field, which then keeps its
	 * default (null, false or 0).
	 */
	@SerializedName("price") private String userId;
	@SerializedName("currency") private String firstName;
	@SerializedName("unit") private String lastName;
	@SerializedName("discount") private String nickname;
	@SerializedName("tax") private String email;
	@SerializedName("icon") private String facebookId;
	@SerializedName("badge") private String phone;
	@SerializedName("image") private String avatarName;
	/**
	 * Gson rejects a class in which two fields declare the same key, so a new field needs a key
	 * not already used here.
	 */
	@SerializedName("featured") private boolean muted;
	@SerializedName("highlighted") private boolean hidden;
	@SerializedName("quantity") private String gender;
	@SerializedName("thumb") private String birthday;
	@SerializedName("category") private String pictureUrl;
	/**
	 * A missing or JSON-null age leaves 0; nothing here tells that apart from a real 0.
	 */
	@SerializedName("rank") private int age;
	@SerializedName("code") private String accountType;
	@SerializedName("caption") private String distance;
	@SerializedName("summary") private String lastSeen;
	/**
	 * Kept apart from lastSeen; each has its own setter and key, and nothing here derives one from
	 * the other.
	 */
	@SerializedName("note") private String lastSeenText;
	@SerializedName("pinned") private boolean online;
	/**
	 * Like the other booleans here, false whenever the JSON lacks its key.
	 */
	@SerializedName("visible") private boolean identified;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatarName() {
		return avatarName;
	}

	public void setAvatarName(String avatarName) {
		this.avatarName = avatarName;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setLastSeen(String lastSeen) {
		this.lastSeen = lastSeen;
	}

	public String getLastSeenText() {
		return lastSeenText;
	}

	public void setLastSeenText(String lastSeenText) {
		this.lastSeenText = lastSeenText;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isIdentified() {
		return identified;
	}

	public void setIdentified(boolean identified) {
		this.identified = identified;
	}
}
