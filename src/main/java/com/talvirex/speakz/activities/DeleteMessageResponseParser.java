package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class DeleteMessageResponseParser implements IResponseParser {
	final ChatFragment fragment;

	DeleteMessageResponseParser(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public TaskResult parse(String response, IProgressPublisher publisher) {

		TaskResult result = new TaskResult();

		Log.d("Response deleteMessage", response);
		// Status follows the body: OK on success, APP_ERROR otherwise. It is tagged deleteMessage/
		// either way, so the owner's callback can route it.
		result.setStatusCode(JsonParser.isSuccessResponse(response) ? StatusCode.OK : StatusCode.APP_ERROR);
		result.setTxName("deleteMessage/");
		
		return result;
	}
}
