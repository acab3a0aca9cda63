package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ToggleMenuDialogListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment owner;
	public ToggleMenuDialogListener(ChatIndexFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Confirming the dialog opens or closes the sliding menu.
		this.owner.activity.getSlidingMenu().toggle();
	}

}
