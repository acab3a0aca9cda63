/*
 * Turns the raw block-user response into a MessageResult that ProfileFragment.callBack receives.
 * The transaction name it stamps is what callBack compares to tell a block result from a report
 * result.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.MessageResult;
import com.talvirex.speakz.services.JsonParser;

// Parses the response of the block-user request
class BlockUserParser2 implements IResponseParser {
	final ProfileFragment fragment;
	BlockUserParser2(ProfileFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		MessageResult result = new MessageResult();
		Log.d("Response blockUser", response);
		result = JsonParser.parseBlockId(fragment.getActivity(), response);
		// Must match the "blockUser/" string that callBack tests, ignoring case.
		result.setTxName("blockUser/");
		return result;
	}
}
