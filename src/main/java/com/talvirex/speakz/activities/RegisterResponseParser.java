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
    public TaskResult parse(final String result, final IProgressPublisher progress) {
        Log.d("Login Result", result);
        final TaskResult res = JsonParser.parseLogin(result);
        res.setTxName("register/");
        return res;
    }
}
