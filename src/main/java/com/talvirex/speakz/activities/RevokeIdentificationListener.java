package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.KeyValuePair;

class RevokeIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment owner;
	final KeyValuePair pair;

	RevokeIdentificationListener(ChatFragment chatFragment, KeyValuePair pairVal) {
		owner = chatFragment;
		pair = pairVal;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Leaves the chat only when the pair's key equals the open room id, compared as text
		// ignoring case.
		if (pair.getKey().equalsIgnoreCase("" + owner.chatRoomId)) {
			owner.chatActivity.handleBack();
			return;
		}
	}
}
