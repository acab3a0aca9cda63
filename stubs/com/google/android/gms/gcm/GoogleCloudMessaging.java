/*
 * SpeakZ: a plain stand-in, written for SpeakZ, of Google Play services'
 * com.google.android.gms.gcm.GoogleCloudMessaging (a device push service, not available here).
 * It lets the app register for pushes and read a push's type; it talks to no push service.
 * Holds only the members the app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/** The device's push service, as far as the app uses it. */
public class GoogleCloudMessaging {

	/** Type of a push that carries a message for the app. */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	// extra of a push intent that names its type; a push without it carries a message
	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String PREFS = "gcm_stand_in";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The push service of the app. */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/**
	 * Registers the device for pushes from the given senders and answers its registration id.
	 * The stand-in makes the id itself and keeps it, so the device keeps one id per senders.
	 *
	 * @throws IOException never in the stand-in; the push service's register does on a failed call
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("no sender id");
		}
		String key = "registration_id:" + String.join(",", senderIds);
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			// Unlike the push service, which issues registration ids itself, this stub makes a
			// random 32-hex-character id and keeps it in local preferences.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}

	/** The type of a received push: the type it names, else MESSAGE_TYPE_MESSAGE. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
