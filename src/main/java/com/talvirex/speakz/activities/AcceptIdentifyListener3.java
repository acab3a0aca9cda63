/*
 * Positive button of the incoming identification dialog. It approves the request over the socket,
 * then updates the cache, the mate's state and the profile view.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentifyListener3 implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment fragment;
	final Person request;
	AcceptIdentifyListener3(ProfileFragment fragment, Person request) {
		this.fragment = fragment;
		this.request = request;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentifyResponse(request, true);
		// The cache is keyed by this chat's id parsed as an integer, so a non-numeric id throws
		// NumberFormatException here.
		ChatCache.getInstance().removeRequest(Integer.parseInt(fragment.chat.getChatId()));
		fragment.mate.setIdentified(true);
		fragment.showProfile();
	}
}
