package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment owner;
	final Person person;

	DeclineIdentificationListener(ChatFragment chatFragment, Person personValue) {
		owner = chatFragment;
		person = personValue;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Sends a refusal first, then drops the cached pending request for the currently open
		// room.
		owner.sendIdentifyResponse(person, false);
		ChatCache.getInstance().removeRequest(owner.chatRoomId);
		
	}
}
