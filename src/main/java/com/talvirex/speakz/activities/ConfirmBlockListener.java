package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ConfirmBlockListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment profile;
	ConfirmBlockListener(ProfileFragment profileFragment)
	{
		this.profile = profileFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		profile.sendBlock();
	}
}
