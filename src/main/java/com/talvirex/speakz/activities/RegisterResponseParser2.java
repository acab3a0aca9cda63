/*
 * Parses the registration reply with the same JsonParser.parseLogin used for login. It logs the
 * raw text under the "Login Result" tag and sets "register/" as the transaction name.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class RegisterResponseParser2 implements IResponseParser
{
   final LoginActivity activity;
   
   
   RegisterResponseParser2(LoginActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public TaskResult parse(String response, IProgressPublisher publisher)
   {
      Log.d("Login Result", response);
      TaskResult result = JsonParser.parseLogin(response);
      result.setTxName("register/");
      return result;
   }
}
