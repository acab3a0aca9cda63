package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.MessageResult;
import com.talvirex.speakz.services.JsonParser;

// Parses the response of the block-user request
class BlockUserParser2 implements IResponseParser {
	final ProfileFragment profile;
	BlockUserParser2(ProfileFragment profile)
	{
		this.profile = profile;
	}
	@Override
	public TaskResult parse(String contentResult, IProgressPublisher publisher) {
		MessageResult result = new MessageResult();
		Log.d("Response blockUser", contentResult);
		result = JsonParser.parseBlockId(profile.getActivity(), contentResult);
		result.setTxName("blockUser/");
		return result;
	}
}
