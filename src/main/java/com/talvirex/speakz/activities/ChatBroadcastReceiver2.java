/*
 * Listens for "MESSAGE_RECIEVED" broadcasts while ProfileImageFragment is resumed, and dispatches
 * on which extra the intent carries. It caches incoming chat messages, records accepted
 * identifications, shows dialogs for declined identifications, requests and revocations, and
 * always schedules a short vibration afterwards.
 */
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
			MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra("CHAT");

			ChatCache chatCache = ChatCache.getInstance();
			PageItem message = new PageItem();

			message.setChatId(""+mediaInfo.getChatId());
			message.setSenderId(mediaInfo.getSenderId());
			message.setText(mediaInfo.getText());
			// This overwrites the chat id set above, so the message keeps the chat room id. The
			// cache key below still uses the media info's own chat id.
			message.setChatId("" + mediaInfo.getChatRoomId());
			message.setTime(mediaInfo.getTime());
			message.setPictureUrl((mediaInfo.getPictureUrl()));
			message.setMessageId(mediaInfo.getMessageId());
			// A null or empty picture URL marks the message as text-only.
			if (mediaInfo.getPictureUrl() == null || mediaInfo.getPictureUrl().equalsIgnoreCase(""))
				message.setHasPicture(false);
			else
				message.setHasPicture(true);

			chatCache.addMessage(Integer.parseInt(mediaInfo.getChatId()),
					message);

		} else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
			Person identification = (Person) intent
					.getSerializableExtra("IDENTIFY_RESPONSE");
			// An answer of -1 is ignored. An answer of 1 records the chat as seen, and 0 shows the
			// declined dialog.
			if (identification.getAnswer() == -1) {

			} else {
				if (identification.getAnswer() == 1) {

					ChatCache.getInstance().addSeenId(identification.getChatId());
				} else if (identification.getAnswer() == 0) {
					fragment.showIdentifyDeclined(identification);
				}
			}
		} else if (intent.hasExtra("IDENTIFY_REQUEST")) {
			Person identification = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
			fragment.showIdentifyRequest(identification);
			// The request is kept in the cache so the accept and decline listeners can later
			// remove it by chat id.
			ChatCache.getInstance().putRequest(identification);
			
		} 
		else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
			Bundle bundle = intent.getExtras();
			KeyValuePair identification = (KeyValuePair) bundle
					.getSerializable("REVOKE_IDENTIFICATION");
			fragment.showRevokeDialog(identification);
			
		} 
		
		// The 400 ms delayed vibration is posted for every broadcast received, whichever branch
		// ran or even if none matched.
		new Handler().postDelayed(new VibrateTask(this), 400);

	}
}
