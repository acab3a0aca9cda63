package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

/**
 * Parses the register/ reply in the login format.
 */
class RegistrationRegisterParser implements IResponseParser {
	final RegistrationSMSActivity activity;
	RegistrationRegisterParser(RegistrationSMSActivity activity) {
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
