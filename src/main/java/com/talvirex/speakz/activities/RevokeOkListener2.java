/*
 * OK button of the revoked-identification dialog; its empty handler leaves the AlertDialog to
 * close on its own.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class RevokeOkListener2 implements DialogInterface.OnClickListener {
    final WebViewFragment fragment;

    RevokeOkListener2(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
