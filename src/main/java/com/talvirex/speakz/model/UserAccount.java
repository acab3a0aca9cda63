package com.talvirex.speakz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One chat of the chat list (parseChatItem): chat id (name), usera (email), userb (phone), start time
 * (address), identified (city), blocked (state), unread (zip), unreadb (note), unreada (website), last
 * message time (company), unread count (nickname), phone (language), the mate (profile), last message text
 * (role) or media (username), the shown name (bio), avatar drawable (age) and row flags. Stored by
 * PreferenceStore through Gson.
 */
public class UserAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("name") private String name;
	@SerializedName("email") private String email;
	@SerializedName("phone") private String phone;
	@SerializedName("address") private String address;
	@SerializedName("city") private String city;
	@SerializedName("state") private String state;
	@SerializedName("zip") private int zip;
	@SerializedName("note") private String note;
	@SerializedName("website") private String website;
	@SerializedName("company") private String company;
	@SerializedName("nickname") private String nickname;
	@SerializedName("language") private String language;
	private Product profile;
	@SerializedName("role") private String role;
	@SerializedName("username") private String username;
	@SerializedName("verified") private boolean verified;
	@SerializedName("bio") private String bio;
	@SerializedName("age") private String age;
	@SerializedName("enabled") private boolean enabled;
	@SerializedName("subscribed") private boolean subscribed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(int zip) {
		this.zip = zip;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Product getProfile() {
		return profile;
	}

	public void setProfile(Product profile) {
		this.profile = profile;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}
}
