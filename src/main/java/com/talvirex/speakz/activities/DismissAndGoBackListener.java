package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DismissAndGoBackListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment profile;
	DismissAndGoBackListener(ProfileFragment profile)
	{
		this.profile = profile;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 profile.activity.showChatList();
	}
}
