package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class EmptyRevokeListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment profile;
	EmptyRevokeListener(ProfileFragment profileFragment)
	{
		this.profile = profileFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
