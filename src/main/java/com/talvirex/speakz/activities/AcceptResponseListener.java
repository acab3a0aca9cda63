/*
 * Handles the accept button of the identification-request dialog built in
 * WebViewFragment.showAcceptDialog: it answers with approve "1", removes the pending request from
 * ChatCache and opens the chat as identified.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptResponseListener implements DialogInterface.OnClickListener {
    final WebViewFragment fragment;
    final Person request;

    AcceptResponseListener(WebViewFragment webViewFragment, Person person) {
        this.fragment = webViewFragment;
        this.request = person;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.sendIdentifyResponse(this.request, true);
        ChatCache.getInstance().removeRequest(Integer.parseInt(this.request.getChatId()));
        // The chat opens with no mate details; ChatFragment gets only the room id and the
        // identified flag.
        this.fragment.openChat(Integer.parseInt(this.request.getChatId()), null, true);
    }
}
