/*
 * Handles the accept button of an identify-request dialog by answering yes over the chat socket,
 * dropping the pending request from ChatCache, and then opening that chat room.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentifyListener implements DialogInterface.OnClickListener {
	final ProfileImageFragment fragment;
	final Person request;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.sendIdentifyResponse(this.request, true) ;
		// The request's chat id is a string parsed as an int, both here and for openChat, so a
		// non-numeric id throws before the chat opens.
		ChatCache.getInstance().removeRequest(
				Integer.parseInt(this.request.getChatId()));
		this.fragment.openChat(Integer.parseInt(this.request.getChatId()),
				null, true);
	}

    AcceptIdentifyListener(ProfileImageFragment fragment, Person request) {
        this.fragment = fragment;
        this.request = request;
    }
}
