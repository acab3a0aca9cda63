/*
 * Handles the invite image inside the fragment's own layout by opening the same share chooser as
 * the header button.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class InviteFriendsClickListener2 implements View.OnClickListener{

	final FriendsFragment fragment;
	InviteFriendsClickListener2(FriendsFragment fragment){
	this.fragment=fragment;	
	}
	@Override
	public void onClick(View view) {
		FriendsFragment.shareApp(fragment.activity);
	}

}
