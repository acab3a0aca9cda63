package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogClearListener implements DialogInterface.OnClickListener {
	final ChatFragment owner;

	ChatDialogClearListener(ChatFragment chatFragment) {
		owner = chatFragment;
	}

	/**
	 * Confirming this button calls sendChatAction on the owning chat fragment.
	 */
	public void onClick(DialogInterface dialog, int which) {
		owner.sendChatAction();
	}
}
