package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class IdentifyAcceptListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment owner;
    final Person request;
	public IdentifyAcceptListener(ChatIndexFragment owner, Person request) {
		this.owner = owner;
		this.request = request;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The response goes out first. Then the request leaves the cache and the identified room
		// opens for the sender id in surname.
		owner.sendIdentifyResponse(request, true /*identify*/);
		// remove request from cache 
		ChatCache.getInstance().removeRequest(Integer.parseInt(request.getSurname()));
		owner.openChatRoomIdentified(Integer.parseInt(request.getSurname()), null, true);
	}

}
