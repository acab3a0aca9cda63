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

	public TaskResult parse(String data, IProgressPublisher progressPublisher) {

		TaskResult result = new TaskResult();

		Log.d("Response deleteMessage", data);
		// Status follows the body: OK on success, APP_ERROR otherwise. It is tagged deleteMessage/
		// either way, so the owner's callback can route it.
		result.setStatusCode(JsonParser.isSuccessResponse(data) ? StatusCode.OK : StatusCode.APP_ERROR);
		result.setTxName("deleteMessage/");
		
		return result;
	}
}
