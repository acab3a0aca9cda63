package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener implements DialogInterface.OnClickListener {

    final ProfileSelectionFragment owner;
    final Person request;

    DeclineIdentifyListener(ProfileSelectionFragment owner, Person request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.sendIdentifyResponse(request, false);
        ChatCache.getInstance().removeRequest(Integer.parseInt(request.getSurname()));
    }
}
