/*
 * Reacts to "MESSAGE_RECIEVED" broadcasts while the profile is on screen. Each intent is checked
 * for four extras in a fixed order, so an intent holding several is handled only for the first one
 * found. A chat message goes into ChatCache. An identification request either opens the answer
 * dialog or is cached for later. A response updates the mate's identity, and a revoke resets it.
 */
package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class MessageReceiver2 extends BroadcastReceiver {
	final ProfileFragment fragment;
	MessageReceiver2(ProfileFragment profileFragment) {
		this.fragment = profileFragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.hasExtra("CHAT")) {
			MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra("CHAT");
			ChatCache chatCache = ChatCache.getInstance();
			PageItem message = new PageItem();
			message.setChatId("" + mediaInfo.getChatId());
			message.setSenderId(mediaInfo.getSenderId());
			message.setText(mediaInfo.getText());
			message.setMessageId(mediaInfo.getMessageId());
			message.setChatId("" + mediaInfo.getChatRoomId());
			message.setTime(mediaInfo.getTime());
			message.setPictureUrl(mediaInfo.getPictureUrl());
			message.setMessageId(mediaInfo.getMessageId());

			// A null or empty picture URL marks the message as text-only.
			if (mediaInfo.getPictureUrl() != null && !mediaInfo.getPictureUrl().equalsIgnoreCase("")) {
				message.setHasPicture(true);
			} else {
				message.setHasPicture(false);
			}
			
			chatCache.addMessage(Integer.parseInt(mediaInfo.getChatId()), message);
			
		} else if (intent.hasExtra("IDENTIFY_REQUEST")) {
			Person identification = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
			// A request for the chat being shown is answered at once; a request for any other chat
			// is parked in ChatCache, where the accept and decline listeners later remove it.
			if (Integer.parseInt(fragment.chat.getChatId()) == Integer.parseInt(identification.getChatId())) {
				Person request = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
				fragment.showIdentifyResponseDialog(request);
			} else {
				ChatCache.getInstance().putRequest(identification);
			}
		} else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
			Person response = (Person) intent.getSerializableExtra("IDENTIFY_RESPONSE");
			// An answer of -1 is ignored. 1 marks the chat's first profile identified, records the
			// chat id as seen and redraws; 0 shows the decline notice. Any other value does
			// nothing.
			if (response.getAnswer() != -1) {
				if (response.getAnswer() == 1) {
					fragment.chat.getProfiles().get(0).setIdentified(true);
					ChatCache.getInstance().addSeenId(response.getChatId());
					fragment.showProfile();
				} else if (response.getAnswer() == 0) {
					fragment.showDeclineDialog(response);
				}
			}
				
		} else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
			KeyValuePair identification = (KeyValuePair) intent.getExtras().getSerializable(
					"REVOKE_IDENTIFICATION");
			// The notice is shown before the flag is reset and the profile redrawn, so the dialog
			// sits over the anonymous profile.
			fragment.showRevokeDialog(identification);
			fragment.mate.setIdentified(false);
			fragment.showProfile();
		}
	}
}
