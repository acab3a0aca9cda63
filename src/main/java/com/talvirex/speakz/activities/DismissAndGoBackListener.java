/*
 * Ok button of ProfileFragment.showAlert. It closes the alert and leaves the profile for the chat
 * list, and is used both after a block succeeds and after a request fails.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DismissAndGoBackListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment fragment;
	DismissAndGoBackListener(ProfileFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 fragment.activity.showChatList();
	}
}
