/*
 * OK button of the identification-declined dialog; it does nothing itself, since the AlertDialog
 * closes on any button click.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final WebViewFragment fragment;

    OkClickListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
