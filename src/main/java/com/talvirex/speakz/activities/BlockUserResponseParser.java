/*
 * Parses the block-user reply: the body is logged, JsonParser.parseBlockId builds a MessageResult
 * using the fragment's activity, and the result is tagged blockUser/ so the callback can route it.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.MessageResult;
import com.talvirex.speakz.services.JsonParser;

class BlockUserResponseParser implements IResponseParser {
	final ChatFragment fragment;

	BlockUserResponseParser(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public TaskResult parse(String response, IProgressPublisher publisher) {
		MessageResult result = new MessageResult();
		Log.d("Response blockUser", response);
		result = JsonParser.parseBlockId(fragment.getActivity(), response);

		result.setTxName("blockUser/");

		return result;
	}
}
