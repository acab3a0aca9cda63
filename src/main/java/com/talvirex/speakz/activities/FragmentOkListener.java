/*
 * Positive-button handler of the decline notice dialog; it performs no action, so pressing OK only
 * dismisses the dialog.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class FragmentOkListener implements DialogInterface.OnClickListener {
    final UserOptionsFragment fragment;

    FragmentOkListener(UserOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
