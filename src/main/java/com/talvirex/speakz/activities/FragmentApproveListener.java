package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class FragmentApproveListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment owner;
    final Person request;

    FragmentApproveListener(UserOptionsFragment owner, Person request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.sendIdentifyResponse(request, true);
        ChatCache.getInstance().removeRequest(Integer.parseInt(request.getSurname()));
        owner.openChat(Integer.parseInt(request.getSurname()), null, true);
    }
}
