package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogLeaveListener implements DialogInterface.OnClickListener {
	final ChatFragment owner;

	ChatDialogLeaveListener(ChatFragment chatFragment) {
		owner = chatFragment;
	}

	/**
	 * Confirming this button opens the chat index list through the owner.
	 */
	public void onClick(DialogInterface dialog, int which) {
		owner.openChatIndexList();
	}
}
