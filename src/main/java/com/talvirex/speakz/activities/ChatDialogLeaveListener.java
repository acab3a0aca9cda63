/*
 * Dialog button handler that sends the chat fragment back to its chat index list when clicked.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogLeaveListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;

	ChatDialogLeaveListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.openChatIndexList();
	}
}
