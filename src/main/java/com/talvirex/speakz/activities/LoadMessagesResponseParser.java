/*
 * Parses the message-page reply: the raw body is logged, JsonParser.parseMessageList builds a
 * PageListResult, and the result is tagged loadMessages/ so the fragment's callback can route it.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.PageListResult;
import com.talvirex.speakz.services.JsonParser;

class LoadMessagesResponseParser implements IResponseParser {
	final ChatFragment fragment;

	LoadMessagesResponseParser(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	@Override
	public TaskResult parse(String response,
			IProgressPublisher publisher) {
		PageListResult list = new PageListResult();
		Log.d("Response loadMessages", response);
		list = JsonParser.parseMessageList(response);
		list.setTxName("loadMessages/");

		return list;
	}
}
