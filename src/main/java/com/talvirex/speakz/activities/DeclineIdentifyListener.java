package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class  DeclineIdentifyListener implements DialogInterface.OnClickListener {
	
	final ProfileImageFragment fragment;
	final Person friend;

    DeclineIdentifyListener(ProfileImageFragment fragment, Person friend) {
        this.fragment = fragment;
        this.friend = friend;
    }
    
    @Override
	public void onClick(DialogInterface dialog, int which) {
		
		   this.fragment.sendIdentifyResponse(this.friend, false) ;
			ChatCache.getInstance().removeRequest(
					Integer.parseInt(this.friend.getSurname()));

	}
}
