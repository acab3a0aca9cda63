package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class IdentifyAcceptListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment fragment;
    final Person request;
	public IdentifyAcceptListener(ChatIndexFragment fragment, Person request) {
		this.fragment = fragment;
		this.request = request;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The response goes out first. Then the request leaves the cache and the identified room
		// opens for its chat id.
		fragment.sendIdentifyResponse(request, true /*identify*/);
		// remove request from cache 
		ChatCache.getInstance().removeRequest(Integer.parseInt(request.getChatId()));
		fragment.openChatRoomIdentified(Integer.parseInt(request.getChatId()), null, true);
	}

}
