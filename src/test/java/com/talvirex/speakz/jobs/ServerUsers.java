/*
 * Creates other users for the contacts and nearby tests by calling the server replacement's REST
 * paths. Each user signs up by SMS, is verified with the code from that SMS, and is optionally
 * given a position, all through Mate.call. Callers get back the numeric user id, which place() and
 * other REST paths use.
 */
package com.talvirex.speakz.jobs;

import com.talvirex.server.SpeakZServer;

import java.net.URLEncoder;

/**
 * Other people on SpeakZ for the contacts and nearby tests, made through the server replacement's
 * own REST paths (Mate.call) as their phones would: sign-up by SMS with a gender, the code from
 * the SMS, their location.
 */
final class ServerUsers {

	/** A user signed up and verified with phone +countryCode number; returns the user id. */
	static int signUp(String countryCode, String number, String nickname, String gender) throws Exception {
		// The nickname is also used as the first name.
		return signUp(countryCode, number, nickname, nickname, gender);
	}

	/** The same, with a first name of its own. */
	static int signUp(String countryCode, String number, String firstName, String nickname, String gender) throws Exception {
		// The names are URL-encoded because they become path segments, so spaces and other
		// reserved characters survive. Country code and number are used as given.
		String nick = URLEncoder.encode(nickname, "utf-8");
		// The double slash leaves the last name empty.
		Mate.call("user/smsregister/" + countryCode + "/" + number + "/" + URLEncoder.encode(firstName, "utf-8") + "//"
				+ gender + "/" + nick + "/usericon2.png/android/push");
		String sms = SpeakZServer.lastSms(countryCode + number);
		// The verification code is the last six characters of the SMS sent to country code plus
		// number.
		return Mate.call("user/verifiymobile/" + countryCode + "/" + number + "/" + sms.substring(sms.length() - 6))
				.getJSONObject("data").getInt("userid");
	}

	/** Places the user at a location (user/updateLocation). */
	static void place(int userId, double latitude, double longitude) throws Exception {
		// Latitude and longitude go into the path in Java's default double format.
		Mate.call("user/updateLocation/" + userId + "/" + latitude + "/" + longitude);
	}
}
