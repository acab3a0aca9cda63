package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class ChatBroadcastReceiver2 extends BroadcastReceiver {
	final ProfileImageFragment fragment;

    ChatBroadcastReceiver2(final ProfileImageFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("CHAT")) {
			MediaInfo info = (MediaInfo) intent.getSerializableExtra("CHAT");

			ChatCache ratiocinator = ChatCache.getInstance();
			PageItem message = new PageItem();

			message.setSubtitle(""+info.getTitle());
			message.setUrl(info.getAlbum());
			message.setDescription(info.getArtist());
			message.setSubtitle("" + info.getCode());
			message.setAuthor(info.getDuration());
			message.setPath((info.getCoverUrl()));
			message.setTitle(info.getSubtitle());
			if (info.getCoverUrl() == null || info.getCoverUrl().equalsIgnoreCase(""))
				message.setLoaded(false);
			else
				message.setLoaded(true);

			ratiocinator.addMessage(Integer.parseInt(info.getTitle()),
					message);

		} else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
			Person friends = (Person) intent
					.getSerializableExtra("IDENTIFY_RESPONSE");
			if (friends.getAge() == -1) {

			} else {
				if (friends.getAge() == 1) {

					ChatCache.getInstance().addSeenId(friends.getSurname());
				} else if (friends.getAge() == 0) {
					fragment.showIdentifyDeclined(friends);
				}
			}
		} else if (intent.hasExtra("IDENTIFY_REQUEST")) {
			Person friends = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
			fragment.showIdentifyRequest(friends);
			ChatCache.getInstance().putRequest(friends);
			
		} 
		else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
			Bundle bundle = intent.getExtras();
			KeyValuePair friends = (KeyValuePair) bundle
					.getSerializable("REVOKE_IDENTIFICATION");
			fragment.showRevokeDialog(friends);
			
		} 
		
		new Handler().postDelayed(new VibrateTask(this), 400);

	}
}
