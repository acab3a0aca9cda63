/*
 * Negative button of the block confirmation dialog. It does nothing, so pressing it only closes
 * the dialog and no block request is sent.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class BlockCancelListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment fragment;

	BlockCancelListener(ProfileFragment profileFragment) {
		this.fragment = profileFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
