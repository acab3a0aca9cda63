/*
 * Turns the registration response into a TaskResult through JsonParser.parseLogin. It tags the
 * result "register/", which AddNumberFragment.callBack matches case-insensitively before updating
 * the stored profile. The fragment reference is stored but not used.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class RegisterResponseParser implements IResponseParser {
    final AddNumberFragment fragment;

    RegisterResponseParser(final AddNumberFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public TaskResult parse(final String response, final IProgressPublisher publisher) {
        Log.d("Login Result", response);
        final TaskResult result = JsonParser.parseLogin(response);
        result.setTxName("register/");
        return result;
    }
}
