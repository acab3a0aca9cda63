package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentifyListener3 implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment profile;
	final Person request;
	AcceptIdentifyListener3(ProfileFragment profile, Person request) {
		this.profile = profile;
		this.request = request;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		profile.sendIdentifyResponse(request, true);
		ChatCache.getInstance().removeRequest(Integer.parseInt(profile.chat.getTitle()));
		profile.mate.setVisible(true);
		profile.showProfile();
	}
}
