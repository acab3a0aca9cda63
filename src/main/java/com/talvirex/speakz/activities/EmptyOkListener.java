/*
 * Ok button of the declined-identification notice. It has no action of its own, so the button only
 * closes the notice.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class EmptyOkListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment fragment;
	EmptyOkListener(ProfileFragment profileFragment)
	{
		this.fragment = profileFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
