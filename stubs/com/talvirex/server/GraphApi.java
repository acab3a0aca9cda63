/*
 * Answers Graph API paths for the account whose access_token came with the request. The version
 * prefix and outer slashes are stripped, and "me" becomes that account's id. Plain reads of an id,
 * me/friends and me/permissions get fixed JSON, and any other POST gets success.
 */
package com.talvirex.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the small working replacement of the SpeakZ server (see SpeakZServer): a plain stand-in
 * of the Facebook Graph API calls the Facebook Android SDK 3.23.1 makes for this app
 * (https://graph.facebook.com/v2.2/me, /me/friends, /me/permissions) and of the profile pictures
 * the app loads from http://graph.facebook.com/{id}/picture. It answers for the account of the
 * request's access_token (Store.facebookUser); the other accounts it knows are that user's friends.
 */
class GraphApi {

	private final Store store;

	GraphApi(Store store) {
		this.store = store;
	}

	/** An answer: HTTP status and JSON text. */
	static class Answer {
		int code;
		String body;

		Answer(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	static JsonObject person(Store.FacebookUser f) {
		JsonObject o = new JsonObject();
		o.addProperty("id", f.id);
		o.addProperty("name", (f.firstName + " " + f.lastName).trim());
		o.addProperty("first_name", f.firstName);
		o.addProperty("last_name", f.lastName);
		return o;
	}

	static Answer error(int code, String message, int errorCode) {
		JsonObject e = new JsonObject();
		e.addProperty("message", message);
		e.addProperty("type", "OAuthException");
		e.addProperty("code", errorCode);
		JsonObject o = new JsonObject();
		o.add("error", e);
		return new Answer(code, o.toString());
	}

	/** path as requested (e.g. "/v2.2/me/friends"), params from the query and a form body. */
	Answer handle(String method, String path, Map<String, String> params) {
		String p = path.replaceFirst("^/v\\d+\\.\\d+", "");
		if (p.startsWith("/")) {
			p = p.substring(1);
		}
		if (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		System.out.println("[SpeakZServer] graph " + method + " /" + p);
		synchronized (store) {
			Store.FacebookUser me = store.facebookUser(params.get("access_token"));
			String[] parts = p.split("/");
			if (parts[0].equals("me")) {
				if (me == null) {
					return error(400, "An active access token must be used to query information about the current user.", 2500);
				}
				parts[0] = me.id;
			}
			Store.FacebookUser who = store.facebookUserById(parts[0]);
			if (parts.length == 1 && method.equals("GET")) {
				if (who == null) {
					// Any other object (e.g. the app's own settings): its id only.
					JsonObject o = new JsonObject();
					o.addProperty("id", parts[0]);
					return new Answer(200, o.toString());
				}
				JsonObject o = person(who);
				if (who == me) {
					o.addProperty("gender", who.gender);
					o.addProperty("email", who.email);
					o.addProperty("link", "https://www.facebook.com/" + who.id);
					o.addProperty("locale", "en_US");
					o.addProperty("verified", true);
				}
				return new Answer(200, o.toString());
			}
			if (parts.length == 2 && who != null && who == me && parts[1].equals("friends")) {
				JsonArray data = new JsonArray();
				// Every other account the store knows is listed as a friend, unlike the real
				// /me/friends edge, which lists only friends who also use the app.
				for (Store.FacebookUser f : store.facebookByToken.values()) {
					if (f != me) {
						data.add(person(f));
					}
				}
				JsonObject summary = new JsonObject();
				summary.addProperty("total_count", data.size());
				JsonObject o = new JsonObject();
				o.add("data", data);
				o.add("summary", summary);
				return new Answer(200, o.toString());
			}
			if (parts.length == 2 && who != null && who == me && parts[1].equals("permissions")) {
				JsonArray data = new JsonArray();
				for (String name : new String[] { "public_profile", "user_friends", "email" }) {
					JsonObject o = new JsonObject();
					o.addProperty("permission", name);
					o.addProperty("status", "granted");
					data.add(o);
				}
				JsonObject o = new JsonObject();
				o.add("data", data);
				return new Answer(200, o.toString());
			}
			if (method.equals("POST")) {
				// Writes the SDK makes on its own (install and app event logging) are taken and dropped.
				JsonObject o = new JsonObject();
				o.addProperty("success", true);
				return new Answer(200, o.toString());
			}
			return error(404, "Unsupported get request.", 100);
		}
	}

	/** A picture for a Facebook id: a circle on a colour both taken from the id. */
	static byte[] picture(String id) {
		try {
			int h = id.hashCode();
			BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
			g.fillRect(0, 0, 100, 100);
			g.setColor(new Color(0xf0, 0xf0, 0xf0));
			g.fillOval(30, 15, 40, 40);
			g.fillOval(15, 60, 70, 60);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
