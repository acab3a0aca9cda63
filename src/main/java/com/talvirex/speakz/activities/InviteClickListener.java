/*
 * Header invite button handler: opens the app's share chooser from the fragment's host activity.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class InviteClickListener implements View.OnClickListener{

	private final FriendsFragment fragment;
	InviteClickListener(FriendsFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClick(View view) {
		FriendsFragment.shareApp(fragment.activity);
		
	}

}
