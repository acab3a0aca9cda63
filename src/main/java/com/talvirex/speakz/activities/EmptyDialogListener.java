/*
 * Dialog button listener for BlockUserFragment that performs no action, so pressing the button
 * only closes the dialog.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class EmptyDialogListener implements android.content.DialogInterface.OnClickListener {
	final BlockUserFragment fragment;
	EmptyDialogListener(BlockUserFragment blockUserFragment) {
		this.fragment = blockUserFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		

	}

}
