/*
 * Dialog button handler that declines an identification request: it sends a refusing response
 * through the chat fragment, then removes the cached request for the open room.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;
	final Person request;

	DeclineIdentificationListener(ChatFragment chatFragment, Person person) {
		fragment = chatFragment;
		request = person;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentifyResponse(request, false);
		ChatCache.getInstance().removeRequest(fragment.chatRoomId);
		
	}
}
