package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class CancelBlockListener implements DialogInterface.OnClickListener {
	
	final ChatIndexFragment owner;
    
	public CancelBlockListener(ChatIndexFragment owner) {
		this.owner = owner;
	}

	/**
	 * Left empty on purpose: the dialog just closes.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		

	}

}
