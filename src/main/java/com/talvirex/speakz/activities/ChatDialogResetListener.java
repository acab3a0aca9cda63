/*
 * Dialog button handler that calls the chat fragment's blockUser when clicked.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogResetListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;

	ChatDialogResetListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.blockUser();
	}
}
