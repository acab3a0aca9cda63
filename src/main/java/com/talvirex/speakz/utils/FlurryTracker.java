/*
 * Singleton wrapper that forwards SDK setup, session start and end, and event logging to
 * FlurryAgent. Nothing is stored besides the instance itself, and each method is a direct call
 * into FlurryAgent.
 */
package com.talvirex.speakz.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryTracker {
	
	private static FlurryTracker instance;
	
	public static FlurryTracker getInstance() {
		
		if (instance == null)
			instance = new FlurryTracker();
		return instance;
		
	}
	
	public void setLogEvents(boolean value) {
		FlurryAgent.setLogEvents(value);
	}
	
	public void initFlurry(Context context) {
		
		FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
		
	}
	
	public void startFlurrySession(Context context) {
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
	}
	
	public void endFlurrySession(Context context) {
		FlurryAgent.onEndSession(context);
	}
	
	public void logEvent(String name) {
		FlurryAgent.logEvent(name);
	}

}
