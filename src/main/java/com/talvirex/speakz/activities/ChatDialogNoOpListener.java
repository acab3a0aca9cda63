/*
 * Dialog button handler with an empty click body, so clicking only lets the dialog close.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogNoOpListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;

	ChatDialogNoOpListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		
	}
}
