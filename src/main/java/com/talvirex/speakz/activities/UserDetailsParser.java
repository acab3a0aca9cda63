/*
 * Response parser that reads user details from the raw reply with the login parser, sets the
 * status to OK, and tags the result getUserDetails/.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.JsonParser;

class UserDetailsParser implements IResponseParser {

	final ChatIndexFragment fragment;
	UserDetailsParser(ChatIndexFragment fragment)	{
		this.fragment = fragment;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		// This empty result is replaced by parseLogin's result, which must not be null for the
		// next two calls.
		ProductResult result = new ProductResult();
		Log.d("Response userDetails", response);
		result = JsonParser.parseLogin(response);
		result.setStatusCode(StatusCode.OK);
		result.setTxName("getUserDetails/");
		return result;
	}

}
