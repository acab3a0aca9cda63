/*
 * Dialog button handler with an empty click body; pressing it only lets the dialog close.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogCloseListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;

	ChatDialogCloseListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		// nop
	}
}
