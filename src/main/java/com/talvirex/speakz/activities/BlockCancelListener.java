package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class BlockCancelListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment profile;

	BlockCancelListener(ProfileFragment profileFragment) {
		this.profile = profileFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
