/*
 * Handles the decline button of an incoming identification request: it replies with a refusal and
 * drops the pending request from the chat cache by its chat id parsed as an integer; no chat is
 * opened.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class FragmentDeclineListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment fragment;
    final Person request;

    FragmentDeclineListener(UserOptionsFragment fragment, Person request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendIdentifyResponse(request, false);
        ChatCache.getInstance().removeRequest(Integer.parseInt(request.getChatId()));
    }
}
