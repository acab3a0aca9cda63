/*
 * Response parser that turns the raw reply into a MessageResult through JsonParser, using the
 * fragment's activity as context, and tags it with the blockUser/ transaction name.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.MessageResult;
import com.talvirex.speakz.services.JsonParser;

class BlockUserParser implements IResponseParser  {

	final ChatIndexFragment fragment;
	BlockUserParser(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		// This empty result is replaced by the parser's result two lines down, so
		// parseMessageResponse must not return null or setTxName throws.
		MessageResult result = new MessageResult();
		Log.d("Response blockUser", response);
		result = JsonParser.parseMessageResponse(this.fragment.getActivity(), response);
		result.setTxName("blockUser/");
		return result;
	}

}
