/*
 * Response parser for deleting a chat that keeps no data from the reply, only whether JsonParser
 * counts it as a success.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class DeleteChatParser implements IResponseParser  {

	final ChatIndexFragment fragment;
	DeleteChatParser (ChatIndexFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		TaskResult result = new TaskResult();
		Log.d("Response deleteChat", response);
		boolean statusCodeOk = JsonParser.isSuccessResponse(response);
		result.setTxName("deleteChat/");
		// Success maps to OK and anything else to APP_ERROR, so callers read the outcome from the
		// status code alone on a plain TaskResult.
		if (statusCodeOk) {
			result.setStatusCode(StatusCode.OK);
		} else {
			result.setStatusCode(StatusCode.APP_ERROR);
		}
		return result;
	}

}
