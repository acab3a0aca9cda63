/*
 * Dialog button handler whose click, for any button, asks the owning ProfileFragment to log out
 * through requestLogout.
 */
package com.talvirex.speakz;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
	final ProfileFragment owner;

	DialogConfirmListener(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.requestLogout();
	}

}
