/*
 * Response parser that reads chat data from the raw reply into a BatchResult, lets the chat index
 * fragment pick a mate from it, and tags the fragment's returned result findMate/.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;

class FindMateParser implements IResponseParser  {

	final ChatIndexFragment fragment ;
	FindMateParser (ChatIndexFragment fragment) {
		this.fragment = fragment ;
	}
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		Log.d("FindMate result ", response);
		BatchResult batchResult = JsonParser.parseChatData(response);
		// Whatever selectMateFromResult returns replaces the parsed result and must not be null.
		batchResult = fragment.selectMateFromResult(batchResult);
		batchResult.setTxName("findMate/");
		return batchResult;
	}

}
