package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnClickListener {

    final ProfileSelectionFragment owner;

    ActivityCancelListener(ProfileSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
