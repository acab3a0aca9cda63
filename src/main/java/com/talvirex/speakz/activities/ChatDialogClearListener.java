package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ChatDialogClearListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;

	ChatDialogClearListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	/**
	 * Confirming this button calls sendIdentificationRevoke on the owning chat fragment.
	 */
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentificationRevoke();
	}
}
