/*
 * Dialog button handler whose click method is empty, so pressing it takes no action beyond what
 * the dialog does itself.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final ChatIndexFragment fragment;
	public CancelDialogListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
