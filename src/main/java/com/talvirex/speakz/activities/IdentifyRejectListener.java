package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

/**
 * Declines an identify request and drops it from the cache, keyed by its chat id.
 */
class IdentifyRejectListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment fragment;
    final Person request;
	public IdentifyRejectListener(ChatIndexFragment fragment, Person request) {
		this.fragment = fragment;
		this.request = request;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentifyResponse(request, false /*identify*/);
		// remove request from cache 
		ChatCache.getInstance().removeRequest(Integer.parseInt(request.getChatId()));
	}

}
