/*
 * Response parser for removing a block that turns the raw reply into a TaskResult through
 * JsonParser and tags it removeBlock/.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class UnblockUserParser implements IResponseParser {
	final BlockUserFragment fragment;
	UnblockUserParser (BlockUserFragment fragment)	{
		this.fragment = fragment;
	}
	 @Override
	    public TaskResult parse(String response, IProgressPublisher publisher) {
		 Log.d("Response unblockUser", response);
		 TaskResult result = JsonParser.parseResult(response);
		 // OK is set after parsing whatever the reply said, replacing any status parseResult gave,
		 // and parseResult must not return null.
		 result.setStatusCode(StatusCode.OK);
		 result.setTxName("removeBlock/");
		 return result;
	 }

}
