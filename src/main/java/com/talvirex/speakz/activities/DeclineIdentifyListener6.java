/*
 * Handles the decline button of BlockUserFragment's identification-request dialog: it sends a
 * negative answer and drops the pending request from ChatCache, staying on the current screen,
 * unlike the accept path.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener6 implements DialogInterface.OnClickListener {
    final BlockUserFragment fragment;
    final Person request;

    DeclineIdentifyListener6(BlockUserFragment blockUserFragment, Person person) {
        this.fragment = blockUserFragment;
        this.request = person;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.sendIdentificationResponse(this.request, false);
        // Removal is keyed by the chat id parsed as an int; a non-numeric id throws here after the
        // answer was already sent.
        ChatCache.getInstance().removeRequest(Integer.parseInt(this.request.getChatId()));
    }
}
