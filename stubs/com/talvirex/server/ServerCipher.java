package com.talvirex.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the small working replacement of the SpeakZ server (see SpeakZServer): the app's
 * encryption as seen from the server side. Bodies and socket frames use the key of
 * utils/AesCipher, the request path (the value after "scallback=") the key of
 * lib/cr/manager/URLParameters; both are Java "AES" with Base64.
 */
class ServerCipher {

	static final String BODY_KEY = "YOUR_AES_KEY_16B";
	static final String URL_KEY = "REPLACE_WITH_KEY";

	static String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BODY_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text, or null when the text is not encrypted with the key. */
	static String decrypt(String text, String key) {
		if (text == null) {
			return null;
		}
		try {
			byte[] data = Base64.getMimeDecoder().decode(text.trim());
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A body or frame from the app: a JSON object encrypted with the body key, or else taken as plain
	 * text (which may also decrypt without error, to text that is not JSON).
	 */
	static String readBody(String text) {
		String plain = decrypt(text, BODY_KEY);
		return plain != null && plain.startsWith("{") ? plain : text;
	}
}
