/*
 * Yes button of the block confirmation dialog. It starts the block-user request, whose result
 * arrives later in ProfileFragment.callBack.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ConfirmBlockListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment fragment;
	ConfirmBlockListener(ProfileFragment profileFragment)
	{
		this.fragment = profileFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendBlock();
	}
}
