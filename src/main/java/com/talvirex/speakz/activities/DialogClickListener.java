/*
 * Dialog button listener bound to a CodeVerificationActivity; its onClick takes no action for any
 * button.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final CodeVerificationActivity activity;

    DialogClickListener(CodeVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
