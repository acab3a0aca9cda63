/*
 * SpeakZ: a plain stand-in, written for SpeakZ, of Flurry Analytics' com.flurry.android.FlurryAgent
 * (an analytics service; the served versions lack the members the app calls). It records and
 * sends nothing. Holds only the members the app calls.
 */
package com.flurry.android;

import android.content.Context;

/** Analytics calls of the app; each does nothing. */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void setLogEvents(boolean logEvents) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
