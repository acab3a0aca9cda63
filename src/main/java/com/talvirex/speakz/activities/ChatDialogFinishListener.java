/*
 * Dialog button handler that asks the chat fragment to send an identify request when clicked.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogFinishListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;

	ChatDialogFinishListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentifyRequest();
	}
}
