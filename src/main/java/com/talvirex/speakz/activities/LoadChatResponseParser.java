/*
 * Parses the load-chat reply: the raw body is logged, JsonParser.parseChat builds a ListingResult,
 * and the result is tagged loadChat/ so the fragment's callback can route it by that name.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.ListingResult;
import com.talvirex.speakz.services.JsonParser;

class LoadChatResponseParser implements IResponseParser {
	final ChatFragment fragment;

	LoadChatResponseParser(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public TaskResult parse(String response,
			IProgressPublisher publisher) {
		ListingResult listings = new ListingResult();
		Log.d("Response loadChat", response);
		listings = JsonParser.parseChat(response);
		listings.setTxName("loadChat/");

		return listings;
	}
}
