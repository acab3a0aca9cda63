package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class EmptyDialogListener implements android.content.DialogInterface.OnClickListener {
	final BlockUserFragment owner;
	EmptyDialogListener(BlockUserFragment blockUserFragment) {
		this.owner = blockUserFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		

	}

}
