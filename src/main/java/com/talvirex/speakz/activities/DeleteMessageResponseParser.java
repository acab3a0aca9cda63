package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;

class DeleteMessageResponseParser implements IResponseParser {
	final ChatFragment owner;

	DeleteMessageResponseParser(ChatFragment chatFragment) {
		owner = chatFragment;
	}

	public TaskResult parse(String data, IProgressPublisher progressPublisher) {

		TaskResult result = new TaskResult();

		Log.d("Response deleteMessage", data);
		// The body is only logged. Every response is reported OK and tagged deleteMessage/, so the
		// owner's callback can route it.
		result.setStatusCode(StatusCode.OK);
		result.setTxName("deleteMessage/");
		
		return result;
	}
}
