/*
 * The OK button of the identification-declined dialog. Its click does nothing more than the
 * standard dismissal.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class IdentifyDeclinedOkListener implements DialogInterface.OnClickListener {
	
	final ProfileImageFragment fragment;

    IdentifyDeclinedOkListener(ProfileImageFragment fragment) {
        this.fragment = fragment;
    }
    
@Override
public void onClick(DialogInterface dialog, int which) {
}
	}
