/*
 * Parses an SMS login reply for RegistrationSMSActivity: it logs the raw text, builds a
 * ProductResult with JsonParser.parseLogin and labels it smslogin/, so handlers can tell it from
 * other transactions.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.JsonParser;

class SmsLoginResponseParser implements IResponseParser {
	final RegistrationSMSActivity activity;
	SmsLoginResponseParser(RegistrationSMSActivity activity) {
		this.activity = activity;
	}
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		Log.d("Response SMS login ", response);
		ProductResult result = JsonParser.parseLogin(response);
		result.setTxName("smslogin/");
		return result;
	}
}
