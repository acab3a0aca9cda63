package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

/**
 * On the chat index, incoming messages are cached under their chat id and the list is refreshed
 * instead of showing them.
 */
class ChatBroadcastReceiver extends BroadcastReceiver {

    final ChatIndexFragment fragment;
    ChatBroadcastReceiver (ChatIndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("CHAT")) {
            MediaInfo mediaInfo = (MediaInfo)intent.getSerializableExtra("CHAT");
            ChatCache chatCache = ChatCache.getInstance();

            PageItem message = new PageItem();
            message.setChatId("" + mediaInfo.getChatId());
            message.setSenderId(mediaInfo.getSenderId());
            message.setText(mediaInfo.getText());
            message.setMessageId(mediaInfo.getMessageId());
            message.setChatId("" + mediaInfo.getChatRoomId());
            message.setTime(mediaInfo.getTime());
            message.setPictureUrl(mediaInfo.getPictureUrl());
            // New rows are marked received live, with no receipt sent yet.
            message.setReceivedLive(true);
            message.setReceiptSent(false);

            if (mediaInfo.getPictureUrl() != null && !mediaInfo.getPictureUrl().equalsIgnoreCase("")) {
                message.setHasPicture(true);
            } else {
                message.setHasPicture(false);
            }
            // The chat id must be numeric, or parseInt throws before the refresh.
            chatCache.addMessage(Integer.parseInt(mediaInfo.getChatId()), message);
            this.fragment.refreshListDelayed();
        }else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
        	Person response = (Person) intent.getSerializableExtra("IDENTIFY_RESPONSE");
        	if(response.getAnswer() != -1){	// not -1 means that someone has responded
        		// Accepted: the list is refreshed and the chat id is stored as seen.
        		if (response.getAnswer() == 1) {
        			this.fragment.refreshListDelayed();
        			// store to seen list
        			ChatCache.getInstance().addSeenId(response.getChatId());
        		}else if (response.getAnswer() == 0) {
        			// show decline dialog
        			this.fragment.showDeclineDialog(response);
        		}
        	}
        }
        else if (intent.hasExtra("IDENTIFY_REQUEST")) {
        	Person request = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
            // Cache the Identify Request
            ChatCache.getInstance().putRequest(request);
            this.fragment.showIdentifyDialog(request);
        }
        else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
        	KeyValuePair revocation = (KeyValuePair) intent.getExtras().getSerializable("REVOKE_IDENTIFICATION");
			// Every revoke shows a dialog here, including ack "1".
			this.fragment.showRevokeDialog(revocation);
        }
    }
}
