package com.talvirex.speakz.jobs;

import com.talvirex.server.SpeakZServer;
import com.talvirex.speakz.utils.AesCipher;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Other people on SpeakZ for the job tests, made through the server replacement's own REST paths
 * as their phones would: sign-up by SMS, the code from the SMS, their location.
 */
final class ServerUsers {

	private ServerUsers() {
	}

	/** A user signed up and verified with phone +countryCode number; returns the user id. */
	static int signUp(String countryCode, String number, String nickname, String gender) throws Exception {
		call("user/smsregister", countryCode, number, nickname, "", gender, nickname, "usericon2.png", "android", "push");
		String sms = SpeakZServer.lastSms(countryCode + number);
		JSONObject verified = call("user/verifiymobile", countryCode, number, sms.substring(sms.length() - 6));
		return verified.getJSONObject("data").getInt("userid");
	}

	/** Places the user at a location (user/updateLocation). */
	static void place(int userId, double latitude, double longitude) throws Exception {
		call("user/updateLocation", "" + userId, "" + latitude, "" + longitude);
	}

	/** A GET on the server's path with these segments; the decrypted JSON reply. */
	static JSONObject call(String path, String... segments) throws Exception {
		StringBuilder url = new StringBuilder("https://m.messenger.example/app/index.php?scallback=v3/" + path);
		for (String segment : segments)
			url.append('/').append(URLEncoder.encode(segment, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(AesCipher.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}
}
