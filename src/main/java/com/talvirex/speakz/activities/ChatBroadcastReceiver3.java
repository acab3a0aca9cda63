/*
 * Receives the chat broadcasts WebViewFragment registers for and routes each by the extra it
 * carries: a new chat message is stored in ChatCache, an identification answer either records the
 * chat as seen or shows a decline dialog, an identification request shows an accept/decline dialog
 * and is kept as pending, and a revocation shows a notice. Only the first matching extra is
 * handled. Every broadcast, whichever branch ran, ends with a vibration posted 400 ms later.
 */
package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.MediaInfo;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class ChatBroadcastReceiver3 extends BroadcastReceiver {
    final WebViewFragment fragment;

    ChatBroadcastReceiver3(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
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
            message.setChatId("" + mediaInfo.getChatRoomId());
            message.setTime(mediaInfo.getTime());
            message.setPictureUrl(mediaInfo.getPictureUrl());
            message.setMessageId(mediaInfo.getMessageId());
            // A null or empty picture URL marks the message as text-only; any other URL marks it
            // as a picture message.
            if (mediaInfo.getPictureUrl() == null || mediaInfo.getPictureUrl().equalsIgnoreCase("")) {
                message.setHasPicture(false);
            } else {
                message.setHasPicture(true);
            }
            // The message is filed under the chat id parsed as an int, so a non-numeric id throws
            // NumberFormatException and nothing is stored.
            cache.addMessage(Integer.parseInt(mediaInfo.getChatId()), message);
        } else if (intent.hasExtra("IDENTIFY_RESPONSE")) {
            Person response = (Person) intent.getSerializableExtra("IDENTIFY_RESPONSE");
            // Answer -1 is ignored, 1 records the chat id as seen, 0 shows the decline dialog, and
            // any other value does nothing.
            if (response.getAnswer() != -1) {
                if (response.getAnswer() == 1) {
                    ChatCache.getInstance().addSeenId(response.getChatId());
                } else if (response.getAnswer() == 0) {
                    this.fragment.showDeclineDialog(response);
                }
            }
        } else if (intent.hasExtra("IDENTIFY_REQUEST")) {
            Person request = (Person) intent.getSerializableExtra("IDENTIFY_REQUEST");
            this.fragment.showAcceptDialog(request);
            // The request stays in the cache until the accept or decline listener removes it by
            // its chat id.
            ChatCache.getInstance().putRequest(request);
        } else if (intent.hasExtra("REVOKE_IDENTIFICATION")) {
            this.fragment.showRevokeDialog((KeyValuePair) intent.getExtras().getSerializable("REVOKE_IDENTIFICATION"));
        }
        // The Handler binds to the thread running onReceive, so vibrate runs there after 400 ms,
        // even for a broadcast that carried none of the known extras.
        new Handler().postDelayed(new ReceiverRepostRunnable(this), 400);
    }
}
