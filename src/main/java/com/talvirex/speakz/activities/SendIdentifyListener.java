package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class SendIdentifyListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment profile;
	SendIdentifyListener(ProfileFragment profile)
	{
		this.profile = profile;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		profile.sendIdentifyRequest();
	}
}
