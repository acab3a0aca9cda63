package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class FragmentOkListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment owner;

    FragmentOkListener(UserOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
