/*
 * Handles the accept button of an incoming identification request: it replies with approval, drops
 * the pending request from the chat cache, then opens the chat for that request's chat id marked
 * as identified.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class FragmentApproveListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment fragment;
    final Person request;

    FragmentApproveListener(UserOptionsFragment fragment, Person request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendIdentifyResponse(request, true);
        ChatCache.getInstance().removeRequest(Integer.parseInt(request.getChatId()));
        fragment.openChat(Integer.parseInt(request.getChatId()), null, true);
    }
}
