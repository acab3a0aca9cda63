/*
 * Positive-button handler of the revoke notice dialog; it does nothing, so OK only dismisses the
 * dialog.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class FragmentRevokeOkListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment fragment;
    FragmentRevokeOkListener(UserOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
