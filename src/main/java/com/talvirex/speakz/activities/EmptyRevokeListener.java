/*
 * Ok button of the revoked-identification notice. It has no action, because the profile is already
 * redrawn when the notice arrives.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class EmptyRevokeListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment fragment;
	EmptyRevokeListener(ProfileFragment profileFragment)
	{
		this.fragment = profileFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
