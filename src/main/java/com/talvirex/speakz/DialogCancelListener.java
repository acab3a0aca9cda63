/*
 * Dialog button handler that cancels the dialog on click, whichever button was pressed.
 */
package com.talvirex.speakz;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final ProfileFragment owner;

	DialogCancelListener(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
