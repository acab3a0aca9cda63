package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.KeyValuePair;

class RevokeIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;
	final KeyValuePair revocation;

	RevokeIdentificationListener(ChatFragment chatFragment, KeyValuePair pair) {
		fragment = chatFragment;
		revocation = pair;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Leaves the chat only when the revocation's chat id equals the open room id, compared as
		// text ignoring case.
		if (revocation.getChatId().equalsIgnoreCase("" + fragment.chatRoomId)) {
			fragment.chatActivity.handleBack();
			return;
		}
	}
}
