/*
 * Parses the report-user reply into an EmptyResult with JsonParser.parseStatus and tags it
 * reportUser/ for the fragment's callback.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.EmptyResult;
import com.talvirex.speakz.services.JsonParser;

class ReportUserResponseParser implements IResponseParser {
	final ChatFragment fragment;

	ReportUserResponseParser(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public TaskResult parse(String response, IProgressPublisher publisher) {

		EmptyResult result;

		Log.d("Response reportUser", response);

		result = JsonParser.parseStatus(response);
		// The status is set to OK after parsing, whatever the body held.
		result.setStatusCode(StatusCode.OK);
		result.setTxName("reportUser/");

		return result;
	}
}
