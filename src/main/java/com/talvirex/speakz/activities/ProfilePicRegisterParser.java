package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

/**
 * Parses the register/ reply with the same login format as other sign-in replies.
 */
class ProfilePicRegisterParser implements IResponseParser {
	final ProfilePicSelectionActivity activity;

	ProfilePicRegisterParser(ProfilePicSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public TaskResult parse(String result, IProgressPublisher publisher) {
		Log.d("Login Result", result);
		com.talvirex.lib.cr.data.TaskResult res = JsonParser.parseLogin(result);
		// The callback routes on this exact name.
		res.setTxName("register/");
		return res;
	}
}
