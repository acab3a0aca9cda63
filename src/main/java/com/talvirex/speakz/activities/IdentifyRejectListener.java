package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

/**
 * Declines an identify request and drops it from the cache, keyed by the sender id held in
 * surname.
 */
class IdentifyRejectListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment owner;
    final Person request;
	public IdentifyRejectListener(ChatIndexFragment owner, Person request) {
		this.owner = owner;
		this.request = request;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.sendIdentifyResponse(request, false /*identify*/);
		// remove request from cache 
		ChatCache.getInstance().removeRequest(Integer.parseInt(request.getSurname()));
	}

}
