/*
 * Keeps the signed-in user's state in one lazily created, in-memory instance shared by all
 * screens. Sign-in replies fill it through the setters, request builders read it for their URL
 * segments, and reset drops it so that the next getInstance starts with defaults. Nothing here
 * survives a restart, so screens that need the user id or nickname later also write them to the
 * preferences.
 */
package com.talvirex.speakz.model;

import android.location.Location;

/**
 * The signed-in user's state, one for the whole app: the user's id, Facebook id, names, nickname,
 * gender, mute and hidden settings, avatar name and number, account type, phone number and its
 * country code, GCM registration id, whether the user's details are loaded, whether the user signs
 * up by SMS, the last known location and the chat row whose picture was opened (-1 for none).
 */
public class AppConfig {

	private static AppConfig instance;

	private int userId;
	private String facebookId;
	private String firstName;
	private String lastName;
	private String nickname;
	private String gender;
	private boolean muted;
	private boolean hidden;
	private String avatarName;
	/**
	 * 0 until set; in that case the SMS registration sends icon 1.
	 */
	private int avatarNumber;
	private String accountType;
	private String phone;
	private String countryCode;
	private String registrationId;
	/**
	 * Has no setter, so every request that sends the platform sends android.
	 */
	private String platform = "android";
	private String imageData;
	/**
	 * Set false by the SMS sign-in when a new account is loaded.
	 */
	private boolean detailsLoaded;
	/**
	 * Set true when user/register succeeds during the SMS sign-up.
	 */
	private boolean smsSignUp;
	/**
	 * The most accurate last known fix found by HomeActivity; null until one is found.
	 */
	private Location location;
	/**
	 * -1 means no chat row's picture is open; a real row index is 0 or more.
	 */
	private int openedImagePosition = -1;

	/**
	 * Creates the instance on the first call, and again on the first call after reset.
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Drops the signed-in user's state; the next getInstance() starts empty.
	 */
	public void reset() {
		// Only the static reference is cleared: a caller still holding the old instance keeps its
		// values, and the new one starts with defaults (user id 0, platform android, opened image
		// -1).
		instance = null;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Returns "0" while no user id is set, since the int field defaults to 0.
	 */
	public String getUserIdAsString() {
		return String.valueOf(userId);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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

	public String getAvatarName() {
		return avatarName;
	}

	public void setAvatarName(String avatarName) {
		this.avatarName = avatarName;
	}

	public int getAvatarNumber() {
		return avatarNumber;
	}

	public void setAvatarNumber(int avatarNumber) {
		this.avatarNumber = avatarNumber;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getPlatform() {
		return platform;
	}

	public String getImageData() {
		return imageData;
	}

	public boolean isDetailsLoaded() {
		return detailsLoaded;
	}

	public void setDetailsLoaded(boolean detailsLoaded) {
		this.detailsLoaded = detailsLoaded;
	}

	public boolean isSmsSignUp() {
		return smsSignUp;
	}

	public void setSmsSignUp(boolean smsSignUp) {
		this.smsSignUp = smsSignUp;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getOpenedImagePosition() {
		return openedImagePosition;
	}

	public void setOpenedImagePosition(int openedImagePosition) {
		this.openedImagePosition = openedImagePosition;
	}
}
