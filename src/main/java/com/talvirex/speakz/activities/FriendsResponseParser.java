/*
 * Turns a filterfbfriends reply into a BatchResult marked OK and tagged with the transaction name
 * that FriendsFragment.callBack checks. As a result, every parsed reply reaches the friends-list
 * branch there.
 */
package com.talvirex.speakz.activities;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;

class FriendsResponseParser implements IResponseParser{

final FriendsFragment fragment;
	FriendsResponseParser(FriendsFragment fragment){
	this.fragment=fragment;		
	}
	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		BatchResult result=JsonParser.parseChatData(response);
		result.setStatusCode(StatusCode.OK);
		result.setTxName("filterfbfriends/");
		return result;
	}

}
