/*
 * Turns the report-user response into an EmptyResult that ProfileFragment.callBack receives.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.EmptyResult;
import com.talvirex.speakz.services.JsonParser;

// Parses the response of the report-user request
class ReportUserParser implements IResponseParser{
	final ProfileFragment fragment;ReportUserParser(ProfileFragment profileFragment) {
		this.fragment = profileFragment;
	}
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		Log.d("Response reportUser", response);
		EmptyResult result = JsonParser.parseStatus(response);
		// The status is forced to OK whatever parseStatus read, so callBack always treats a parsed
		// report as a success and goes on to block the user.
		result.setStatusCode(StatusCode.OK);
		// Must match the "reportUser/" string that callBack tests, ignoring case.
		result.setTxName("reportUser/");
		return result;
	}
}
