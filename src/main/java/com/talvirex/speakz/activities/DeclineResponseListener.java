/*
 * Decline button of WebViewFragment's identification-request dialog: sendIdentifyResponse sends
 * approve "0", then the request that ChatCache held since the IDENTIFY_REQUEST broadcast is
 * removed; no chat is opened.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineResponseListener implements DialogInterface.OnClickListener {
    final WebViewFragment fragment;
    final Person request;

    DeclineResponseListener(WebViewFragment webViewFragment, Person person) {
        this.fragment = webViewFragment;
        this.request = person;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.sendIdentifyResponse(this.request, false);
        // The cache key is the chat id parsed as an int.
        ChatCache.getInstance().removeRequest(Integer.parseInt(this.request.getChatId()));
    }
}
