/*
 * Handles the decline button of an identify-request dialog. It sends a negative answer over the
 * chat socket and removes the pending request from ChatCache, without opening any chat.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class  DeclineIdentifyListener implements DialogInterface.OnClickListener {
	
	final ProfileImageFragment fragment;
	final Person request;

    DeclineIdentifyListener(ProfileImageFragment fragment, Person request) {
        this.fragment = fragment;
        this.request = request;
    }
    
    @Override
	public void onClick(DialogInterface dialog, int which) {
		
		   this.fragment.sendIdentifyResponse(this.request, false) ;
			// The chat id string must parse as an int, or this throws after the answer has already
			// been sent.
			ChatCache.getInstance().removeRequest(
					Integer.parseInt(this.request.getChatId()));

	}
}
