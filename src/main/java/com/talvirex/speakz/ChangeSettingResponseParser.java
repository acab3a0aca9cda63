/*
 * Turns the change-setting server reply into a CountResult for the task framework. The result is
 * always marked OK and tagged with the changeSetting/ transaction name.
 */
package com.talvirex.speakz;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.CountResult;
import com.talvirex.speakz.services.JsonParser;

class ChangeSettingResponseParser implements IResponseParser {
	final ProfileFragment owner;

	ChangeSettingResponseParser(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher progressPublisher) {
		CountResult countResult = new CountResult();
		Log.d("Response change setting", response);

		countResult = JsonParser.parseCountResponse(response);
		// OK is set for every reply that parses; this parser sets no other status.
		countResult.setStatusCode(StatusCode.OK);
		countResult.setTxName("changeSetting/");

		return countResult;
	}

}
