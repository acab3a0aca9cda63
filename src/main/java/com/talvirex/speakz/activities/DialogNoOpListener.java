/*
 * Dialog click listener for ProfileFragment whose onClick does nothing, so a button press runs no
 * code here.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DialogNoOpListener implements DialogInterface.OnClickListener {
	final ProfileFragment fragment;
	DialogNoOpListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
