package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.KeyValuePair;

class RevokeIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;
	final KeyValuePair pair;

	RevokeIdentificationListener(ChatFragment chatFragment, KeyValuePair pairVal) {
		fragment = chatFragment;
		pair = pairVal;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Leaves the chat only when the pair's key equals the open room id, compared as text
		// ignoring case.
		if (pair.getKey().equalsIgnoreCase("" + fragment.chatRoomId)) {
			fragment.chatActivity.handleBack();
			return;
		}
	}
}
