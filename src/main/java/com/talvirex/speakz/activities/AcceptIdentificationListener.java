package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment owner;
	final Person person;

	AcceptIdentificationListener(ChatFragment chatFragment, Person personValue) {
		owner = chatFragment;
		person = personValue;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.sendIdentifyResponse(person, true);
		ChatCache.getInstance().removeRequest(owner.chatRoomId);
		// The person's surname carries the chat id. Only when it matches the open room is the
		// header updated as identified.
		if (person.getSurname().equalsIgnoreCase("" + owner.chatRoomId)) {
			if(owner.chatDetails != null) {
				owner.chatDetails.setDate("1");
			}
			owner.updateHeaderForChat();
			return;
		}
	}
}
