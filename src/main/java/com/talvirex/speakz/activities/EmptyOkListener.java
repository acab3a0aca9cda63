package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class EmptyOkListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment profile;
	EmptyOkListener(ProfileFragment profileFragment)
	{
		this.profile = profileFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
