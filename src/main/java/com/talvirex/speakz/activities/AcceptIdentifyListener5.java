/*
 * Handles the accept button of an identification-request dialog shown by BlockUserFragment: it
 * sends a positive answer, drops the pending request from ChatCache, then opens that chat marked
 * as identified.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentifyListener5 implements DialogInterface.OnClickListener {
    final BlockUserFragment fragment;
    final Person request;

    AcceptIdentifyListener5(BlockUserFragment blockUserFragment, Person person) {
        this.fragment = blockUserFragment;
        this.request = person;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.sendIdentificationResponse(this.request, true);
        // The cached request is keyed by the chat id parsed as an int, so a non-numeric id throws
        // here, after the answer was already sent and before the chat opens.
        ChatCache.getInstance().removeRequest(Integer.parseInt(this.request.getChatId()));
        this.fragment.openChat(Integer.parseInt(this.request.getChatId()), null, true);
    }
}
