/*
 * Parses the identification-request reply: the body is logged, JsonParser.parseRequest builds a
 * StatusResult, and it is tagged loadIdentificationRequest/ so the fragment's callback can route
 * it.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.StatusResult;
import com.talvirex.speakz.services.JsonParser;

class LoadIdentificationResponseParser implements IResponseParser {
	final ChatFragment fragment;

	LoadIdentificationResponseParser(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {

		Log.d("Response identi", response);
		StatusResult result = JsonParser.parseRequest(response);
		result.setTxName("loadIdentificationRequest/");

		return result;
	}
}
