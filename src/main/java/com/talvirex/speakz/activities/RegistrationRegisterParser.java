/*
 * Parses a registration reply for RegistrationSMSActivity: it logs the raw text, builds a
 * TaskResult through JsonParser.parseLogin and tags it register/, so callbacks can tell it from
 * other transactions.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class RegistrationRegisterParser implements IResponseParser {
	final RegistrationSMSActivity activity;
	RegistrationRegisterParser(RegistrationSMSActivity activity) {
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
