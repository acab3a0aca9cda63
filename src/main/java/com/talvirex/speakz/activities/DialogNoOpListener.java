package com.talvirex.speakz.activities;

import android.content.DialogInterface;

/**
 * Empty click handler, so pressing the button runs no app code.
 */
class DialogNoOpListener implements DialogInterface.OnClickListener {
	final ProfileFragment activity;
	DialogNoOpListener(ProfileFragment activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
