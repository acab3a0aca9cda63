package com.talvirex.speakz.model;

import android.location.Location;

/**
 * The signed-in user's state, one for the whole app: user id (level), Facebook id (region), first name
 * (locale), last name (timezone), nickname (carrier), gender (country), muted (online), hidden (darkMode),
 * avatar name (sessionToken) and its number (retryCount), account type (serverUrl), phone (accessToken),
 * number being registered (refreshToken), GCM registration id (appName), whether the user's details are
 * loaded (debug), SMS sign-up (locationEnabled), the last known location and the chat row whose picture
 * was opened (errorCode, -1 for none).
 */
public class AppConfig {

	private static AppConfig instance;

	private int level;
	private String region;
	private String locale;
	private String timezone;
	private String carrier;
	private String country;
	private boolean online;
	private boolean darkMode;
	private String sessionToken;
	private int retryCount;
	private String serverUrl;
	private String accessToken;
	private String refreshToken;
	private String appName;
	private String platform = "android";
	private String apiEndpoint;
	private boolean debug;
	private boolean locationEnabled;
	private Location location;
	private int errorCode = -1;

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
		instance = null;
	}

	public int getLevel() {
		return level;
	}

	public String getLevelAsString() {
		return String.valueOf(level);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isDarkMode() {
		return darkMode;
	}

	public void setDarkMode(boolean darkMode) {
		this.darkMode = darkMode;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPlatform() {
		return platform;
	}

	public String getApiEndpoint() {
		return apiEndpoint;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
