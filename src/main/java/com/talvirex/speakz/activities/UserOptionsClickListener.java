package com.talvirex.speakz.activities;

import android.view.View;

import com.talvirex.speakz.R;

class UserOptionsClickListener implements View.OnClickListener {

	final ChatIndexFragment owner ;
	
	UserOptionsClickListener (ChatIndexFragment owner) {
		this.owner = owner ;
	}
	@Override
	public void onClick(View arg0) {
		// Opens the user options screen in the main frame under the tag "mUserOptionsActivity".
		owner.activity.replaceFragment(R.id.frameLayoutMain, UserOptionsFragment.class.getName(), "mUserOptionsActivity", null);
        
	}

}
