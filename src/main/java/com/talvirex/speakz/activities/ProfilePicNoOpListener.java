/*
 * Dialog click listener for ProfilePicSelectionActivity; onClick is empty, so a tap does no work
 * of its own.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ProfilePicNoOpListener implements DialogInterface.OnClickListener {
	final ProfilePicSelectionActivity activity;
	ProfilePicNoOpListener(ProfilePicSelectionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
