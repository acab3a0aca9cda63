/*
 * The OK button of the revoke dialog. Its click does nothing more than the standard dismissal.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class RevokeOkListener implements DialogInterface.OnClickListener {
	final ProfileImageFragment fragment;

    RevokeOkListener(ProfileImageFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
