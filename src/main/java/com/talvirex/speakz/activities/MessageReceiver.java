/*
 * Handles chat broadcasts for FullScreenImageFragment. It acts only on the first extra present,
 * checked in the order CHAT, IDENTIFY_RESPONSE, IDENTIFY_REQUEST, REVOKE_IDENTIFICATION. A chat
 * message is copied into a PageItem and added to ChatCache. Identification events update
 * ChatCache, open one of the fragment's dialogs, or both.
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

class MessageReceiver extends BroadcastReceiver
{
   final FullScreenImageFragment fragment;
   
   
   MessageReceiver(FullScreenImageFragment fragment)
   {
      super();
      this.fragment = fragment;
   }
   
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      if(intent.hasExtra("CHAT"))
      {
         MediaInfo mediaInfo = (MediaInfo)intent.getSerializableExtra("CHAT");
         ChatCache chatCache = ChatCache.getInstance();
         PageItem message = new PageItem();
         message.setChatId("" + mediaInfo.getChatId());
         message.setSenderId(mediaInfo.getSenderId());
         message.setText(mediaInfo.getText());
         // This replaces the chat id set above with the room id, while the cache key below still
         // comes from mediaInfo.getChatId().
         message.setChatId("" + mediaInfo.getChatRoomId());
         message.setTime(mediaInfo.getTime());
         message.setPictureUrl(mediaInfo.getPictureUrl());
         message.setMessageId(mediaInfo.getMessageId());
         // The message is flagged as having a picture only when the URL is non-null and not empty.
         if(mediaInfo.getPictureUrl() != null && !mediaInfo.getPictureUrl().equalsIgnoreCase(""))
            message.setHasPicture(true);
         else
            message.setHasPicture(false);
         chatCache.addMessage(Integer.parseInt(mediaInfo.getChatId()), message);
      }
      else if(intent.hasExtra("IDENTIFY_RESPONSE"))
      {
         Person response = (Person)intent.getSerializableExtra("IDENTIFY_RESPONSE");
         // An answer of -1 is skipped. 1 marks the chat id as seen in ChatCache, 0 shows the
         // decline dialog, and any other value does nothing.
         if(response.getAnswer() != -1)
         {
            if(response.getAnswer() == 1)
            {
               ChatCache.getInstance().addSeenId(response.getChatId());
            }
            else if(response.getAnswer() == 0)
            {
               this.fragment.showDeclineDialog(response);
            }
         }
      }
      else if(intent.hasExtra("IDENTIFY_REQUEST"))
      {
         Person request = (Person)intent.getSerializableExtra("IDENTIFY_REQUEST");
         ChatCache chatCache = ChatCache.getInstance();
         // The request is shown, then cached so the accept and decline listeners can remove it by
         // chat id, then the phone vibrates.
         this.fragment.showIdentifyRequestDialog(request);
         chatCache.putRequest(request);
         this.fragment.vibrate();
      }
      else if(intent.hasExtra("REVOKE_IDENTIFICATION"))
      {
         // The revocation is read from the intent's extras bundle and shown in the revoke dialog.
         KeyValuePair revocation = (KeyValuePair)intent.getExtras().getSerializable("REVOKE_IDENTIFICATION");
         this.fragment.showRevokeDialog(revocation);
      }
   }
}
