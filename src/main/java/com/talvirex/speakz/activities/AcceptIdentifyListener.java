package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentifyListener implements DialogInterface.OnClickListener {
	final ProfileImageFragment fragment;
	final Person friend;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.sendIdentifyResponse(this.friend, true) ;
		ChatCache.getInstance().removeRequest(
				Integer.parseInt(this.friend.getSurname()));
		this.fragment.openChat(Integer.parseInt(this.friend.getSurname()),
				null, true);
	}

    AcceptIdentifyListener(ProfileImageFragment fragment, Person friend) {
        this.fragment = fragment;
        this.friend = friend;
    }
}
