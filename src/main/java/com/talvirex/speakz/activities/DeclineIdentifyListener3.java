package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener3 implements android.content.DialogInterface.OnClickListener {
	final Person request;
	final ProfileFragment profile;
	DeclineIdentifyListener3(ProfileFragment profileFragment, Person request)
	{
		this.profile = profileFragment;
		this.request = request;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		profile.sendIdentifyResponse(request, false);
		ChatCache.getInstance().removeRequest(Integer.parseInt(profile.chat.getTitle()));
		profile.mate.setVisible(false);
		profile.showProfile();
	}
}
