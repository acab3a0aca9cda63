package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class FragmentDeclineListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment owner;
    final Person request;

    FragmentDeclineListener(UserOptionsFragment owner, Person request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.sendIdentifyResponse(request, false);
        ChatCache.getInstance().removeRequest(Integer.parseInt(request.getSurname()));
    }
}
