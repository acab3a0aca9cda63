/*
 * Click handler that asks the host activity to put the user options fragment into the main frame
 * layout, with no arguments passed.
 */
package com.talvirex.speakz.activities;

import android.view.View;

import com.talvirex.speakz.R;

class UserOptionsClickListener implements View.OnClickListener {

	final ChatIndexFragment fragment ;
	
	UserOptionsClickListener (ChatIndexFragment fragment) {
		this.fragment = fragment ;
	}
	@Override
	public void onClick(View view) {
		fragment.activity.replaceFragment(R.id.frameLayoutMain, UserOptionsFragment.class.getName(), "mUserOptionsActivity", null);
        
	}

}
