package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;
	final Person person;

	DeclineIdentificationListener(ChatFragment chatFragment, Person personValue) {
		fragment = chatFragment;
		person = personValue;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Sends a refusal first, then drops the cached pending request for the currently open
		// room.
		fragment.sendIdentifyResponse(person, false);
		ChatCache.getInstance().removeRequest(fragment.chatRoomId);
		
	}
}
