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
 * Dispatches chat broadcasts by which extra is present. Only the first match in the order CHAT,
 * IDENTIFY_RESPONSE, IDENTIFY_REQUEST, REVOKE_IDENTIFICATION is handled.
 */
class ChatEventReceiver extends BroadcastReceiver {
    final BlockUserFragment fragment;

    ChatEventReceiver(BlockUserFragment blockUserFragment) {
        super();
        fragment = blockUserFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("CHAT")) {
            MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra("CHAT");
            ChatCache cache = ChatCache.getInstance();
            PageItem message = new PageItem();
            message.setChatId("" + mediaInfo.getChatId());
            message.setSenderId(mediaInfo.getSenderId());
            message.setText(mediaInfo.getText());
            message.setMessageId(mediaInfo.getMessageId());
            message.setChatId("" + mediaInfo.getChatRoomId());
            message.setTime(mediaInfo.getTime());
            message.setPictureUrl(mediaInfo.getPictureUrl());
            message.setReceivedLive(true);
            message.setReceiptSent(false);

            // Marked as a picture only when the picture URL is non-null and non-empty.
            if (mediaInfo.getPictureUrl() != null && !mediaInfo.getPictureUrl().equalsIgnoreCase("")) {
                message.setHasPicture(true);
            } else {
                message.setHasPicture(false);
            }
            // The chat id must hold an integer, because it is the cache key: "12" becomes key 12.
            // Any other value throws NumberFormatException.
            cache.addMessage(Integer.parseInt(mediaInfo.getChatId()), message);
        } else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
            Person response = (Person) intent.getSerializableExtra("IDENTIFY_RESPONSE");
            // Answer 1 records the chat id as seen and 0 shows the decline dialog.
            // -1 and all other values do nothing.
            if (response.getAnswer() != -1) {
                if (response.getAnswer() == 1) {
                    //add to seen identities
                    ChatCache.getInstance().addSeenId(response.getChatId());
                } else if (response.getAnswer() == 0) {
                    //decline
                    //show dialog
                    fragment.showDeclineDialog(response);

                }

            }
        } else if (intent.hasExtra("IDENTIFY_REQUEST")) {
            //show dialog for user accept
            Person request = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
            // The request is cached before its dialog is shown.
            ChatCache.getInstance().putRequest(request);
            fragment.showResponseDialog(request);

        } else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {

            KeyValuePair revocation = (KeyValuePair) intent.getExtras().getSerializable("REVOKE_IDENTIFICATION");
            fragment.showRevokeDialog(revocation);

        }


    }

}
