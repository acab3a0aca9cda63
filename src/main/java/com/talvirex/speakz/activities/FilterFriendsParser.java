/*
 * Turns the server reply to the friend-filter call into a BatchResult via
 * JsonParser.parseChatData. It tags the result with "filterfbfriends/" as its transaction name.
 */
package com.talvirex.speakz.activities;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;

class FilterFriendsParser implements IResponseParser
{
   final LoginActivity activity;
   
   
   FilterFriendsParser(LoginActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public TaskResult parse(String response, IProgressPublisher publisher)
   {
      BatchResult result = JsonParser.parseChatData(response);
      // The status is set to OK whatever the reply holds, so it never reports a failure here.
      result.setStatusCode(StatusCode.OK);
      result.setTxName("filterfbfriends/");
      return result;
   }
}
