/*
 * Click handler that toggles the host activity's menu through the fragment's activity reference.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class MenuToggleClickListener implements View.OnClickListener {
	
	final ChatIndexFragment fragment;
	public MenuToggleClickListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		this.fragment.activity.toggle();
	}

}
