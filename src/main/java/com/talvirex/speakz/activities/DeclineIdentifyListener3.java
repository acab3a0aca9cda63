/*
 * Decline button of the incoming identification dialog. It sends an answer with approve "0",
 * removes the pending request cached under this chat's integer id, clears the mate's identified
 * flag and redraws the profile in its anonymous form.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener3 implements android.content.DialogInterface.OnClickListener {
	final Person request;
	final ProfileFragment fragment;
	DeclineIdentifyListener3(ProfileFragment profileFragment, Person request)
	{
		this.fragment = profileFragment;
		this.request = request;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentifyResponse(request, false);
		ChatCache.getInstance().removeRequest(Integer.parseInt(fragment.chat.getChatId()));
		fragment.mate.setIdentified(false);
		fragment.showProfile();
	}
}
