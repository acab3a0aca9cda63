/*
 * Parses a registration reply for ProfilePicSelectionActivity: it logs the raw text, builds a
 * TaskResult with JsonParser.parseLogin and tags it register/, the name that callbacks such as
 * SettingsFragment.callBack branch on.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class ProfilePicRegisterParser implements IResponseParser {
	final ProfilePicSelectionActivity activity;

	ProfilePicRegisterParser(ProfilePicSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		Log.d("Login Result", response);
		com.talvirex.lib.cr.data.TaskResult result = JsonParser.parseLogin(response);
		result.setTxName("register/");
		return result;
	}
}
