/*
 * Reads and writes the private "SpeakZPref" shared preferences through SpeakZ's static application
 * context, so SpeakZ must be constructed before any call. Each static accessor opens the file
 * again and commits synchronously. Missing keys read as "" for strings, false for booleans and 0
 * for ints. Instances exist only for the badge count, which is stored as a string.
 */
package com.talvirex.speakz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talvirex.speakz.model.UserAccount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PreferenceStore {

	SharedPreferences prefs;
	/**
	 * Reassigned on every setBadgeCount call.
	 */
	SharedPreferences.Editor editor;

	public PreferenceStore() {
		prefs = SpeakZ.getAppContext().getSharedPreferences("SpeakZPref", Context.MODE_PRIVATE);
	}

	public static void setString(String key, String value) {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"SpeakZPref", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before returning, so a read right after sees the value.
		editor.commit();
	}

	public static String getString(String key) {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences prefs = appContext.getSharedPreferences("SpeakZPref",
				Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public static void setBoolean(String key, boolean value) {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"SpeakZPref", Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(String key) {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences prefs = appContext.getSharedPreferences("SpeakZPref",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}

	/**
	 * Removes every key in the file, including IsLoggedIn, which then reads as false.
	 */
	public static void clearAll() {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"SpeakZPref", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static void setInt(String key, int value) {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"SpeakZPref", Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(String key) {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences prefs = appContext.getSharedPreferences("SpeakZPref",
				Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

	public static void saveChatIndexList(ArrayList<UserAccount> chatIndexList) {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"SpeakZPref", Context.MODE_PRIVATE).edit();
		String json = new Gson().toJson(chatIndexList);

		Log.d("store chatindexList", chatIndexList.toString());
		editor.putString("chatIndexList", json);
		editor.commit();
	}

	public static ArrayList<UserAccount> loadChatIndexList() {
		Context appContext = SpeakZ.getAppContext();
		SharedPreferences prefs = appContext.getSharedPreferences("SpeakZPref",
				Context.MODE_PRIVATE);
		// If the list was never saved the JSON is null, and Gson returns null for it, so callers
		// can get null rather than an empty list.
		String json = prefs.getString("chatIndexList", null);
		Gson gs = new Gson();
		// The element type is named so that the entries come back as UserAccount.
		ArrayList<UserAccount> list = gs.fromJson(json,
				new TypeToken<ArrayList<UserAccount>>() {}.getType());
		return list;
	}
	
	public String getBadgeCount(){
		// Returns "0" when no count has been stored yet.
		return prefs.getString("badgeCount", "0");
	}
	public void setBadgeCount(int count){
		editor = prefs.edit();
		editor.putString("badgeCount", count+"");
		editor.commit();

	}

}
