/*
 * Turns a getNearBy reply into a BatchResult after logging the raw text, then tags it getNearBy/
 * for NearbyPeopleFragment.callBack. The status code is left as parseChatData set it.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;

class NearbyResponseParser implements IResponseParser{

	final NearbyPeopleFragment fragment;
	NearbyResponseParser(NearbyPeopleFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {

		Log.d("nearByResponse result ", response);
		BatchResult result=JsonParser.parseChatData(response);
		result.setTxName("getNearBy/");
		return result;
	}

}
