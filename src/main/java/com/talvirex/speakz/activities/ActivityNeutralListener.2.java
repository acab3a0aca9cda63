package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityNeutralListener implements DialogInterface.OnClickListener {

    final ProfileSelectionFragment owner;

    ActivityNeutralListener(ProfileSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
