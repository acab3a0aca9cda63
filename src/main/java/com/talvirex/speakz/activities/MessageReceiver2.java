package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.utils.ChatCache;

class MessageReceiver2 extends BroadcastReceiver {
	final ProfileFragment fragment;
	MessageReceiver2(ProfileFragment profileFragment) {
		this.fragment = profileFragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.hasExtra("CHAT")) {
			MediaInfo message = (MediaInfo) intent.getSerializableExtra("CHAT");
			ChatCache singleton = ChatCache.getInstance();
			PageItem item = new PageItem();
			item.setSubtitle("" + message.getTitle());
			item.setUrl(message.getAlbum());
			item.setDescription(message.getArtist());
			item.setTitle(message.getSubtitle());
			item.setSubtitle("" + message.getCode());
			item.setAuthor(message.getDuration());
			item.setPath(message.getCoverUrl());
			item.setTitle(message.getSubtitle());

			if (message.getCoverUrl() != null && !message.getCoverUrl().equalsIgnoreCase("")) {
				item.setLoaded(true);
			} else {
				item.setLoaded(false);
			}
			
			singleton.addMessage(Integer.parseInt(message.getTitle()), item);
			
		} else if (intent.hasExtra("IDENTIFY_REQUEST")) {
			Person requestData = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
			if (Integer.parseInt(fragment.chat.getTitle()) == Integer.parseInt(requestData.getSurname())) {
				Person request = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
				fragment.showIdentifyResponseDialog(request);
			} else {
				ChatCache.getInstance().putRequest(requestData);
			}
		} else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
			Person result = (Person) intent.getSerializableExtra("IDENTIFY_RESPONSE");
			if (result.getAge() != -1) {
				if (result.getAge() == 1) {
					((Product) fragment.chat.getProfiles().get(0)).setVisible(true);
					ChatCache.getInstance().addSeenId(result.getSurname());
					fragment.showProfile();
				} else if (result.getAge() == 0) {
					fragment.showDeclineDialog(result);
				}
			}
				
		} else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
			KeyValuePair requestData = (KeyValuePair) intent.getExtras().getSerializable(
					"REVOKE_IDENTIFICATION");
			fragment.showRevokeDialog(requestData);
			fragment.mate.setVisible(false);
			fragment.showProfile();
		}
	}
}
