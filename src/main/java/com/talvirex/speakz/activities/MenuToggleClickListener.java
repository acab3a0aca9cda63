package com.talvirex.speakz.activities;

import android.view.View;

class MenuToggleClickListener implements View.OnClickListener {
	
	final ChatIndexFragment owner;
	public MenuToggleClickListener(ChatIndexFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View arg0) {
		// Opens or closes the sliding menu.
		this.owner.activity.toggle();
	}

}
