package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class FragmentRevokeOkListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment owner;
    FragmentRevokeOkListener(UserOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
