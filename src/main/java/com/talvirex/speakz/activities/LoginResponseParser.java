/*
 * Turns the reply of the Facebook login call into a ProductResult via JsonParser.parseLogin and
 * tags it with "fblogin/". Unlike the friend-filter parser, it leaves the status code as
 * parseLogin set it.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.JsonParser;

class LoginResponseParser implements IResponseParser
{
    final LoginActivity activity;

    LoginResponseParser(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher)
    {
        // The raw reply is logged before parsing.
        Log.d("Login Result", response);
        ProductResult result = JsonParser.parseLogin(response);
        result.setTxName("fblogin/");
        return result;
    }
}
