/*
 * Dialog button handler that accepts an identification request: it sends an approving response
 * through the chat fragment and clears the room's cached request.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentificationListener implements DialogInterface.OnClickListener {
	final ChatFragment fragment;
	final Person request;

	AcceptIdentificationListener(ChatFragment chatFragment, Person person) {
		fragment = chatFragment;
		request = person;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentifyResponse(request, true);
		// The cached request is removed by the open room's id, not by the request's own chat id.
		ChatCache.getInstance().removeRequest(fragment.chatRoomId);
		// Only when the request's chat id matches the open room is the header updated as
		// identified.
		if (request.getChatId().equalsIgnoreCase("" + fragment.chatRoomId)) {
			// chatDetails may be null; the header is refreshed either way.
			if(fragment.chatDetails != null) {
				fragment.chatDetails.setIdentified("1");
			}
			fragment.updateHeaderForChat();
			return;
		}
	}
}
