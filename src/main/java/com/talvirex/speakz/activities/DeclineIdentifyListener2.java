/*
 * Handles the decline button of the identification-request dialog. It sends an answer with approve
 * set to 0, then removes the pending request from ChatCache under its parsed chat id. No chat is
 * opened.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener2 implements DialogInterface.OnClickListener
{
   final FullScreenImageFragment fragment;
   final Person request;
   
   
   DeclineIdentifyListener2(FullScreenImageFragment fragment, Person identifyRequest)
   {
      super();
      this.fragment = fragment;
      this.request = identifyRequest;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // The answer is sent before the cache entry is cleared, in the same order as the accept
      // path.
      this.fragment.respondToIdentifyRequest(this.request, false);
      ChatCache chatCache = ChatCache.getInstance();
      int chatId = Integer.parseInt(this.request.getChatId());
      chatCache.removeRequest(chatId);
   }
}
