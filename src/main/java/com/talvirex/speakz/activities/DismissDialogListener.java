package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	ChatIndexFragment owner;
	public DismissDialogListener(ChatIndexFragment owner) {
		this.owner = owner;
	}

	/**
	 * Left empty on purpose: the dialog closes on the click and nothing else happens.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

}
