/*
 * Dialog click handler that toggles the sliding menu of the fragment's host activity, whichever
 * button was pressed.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ToggleMenuDialogListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment fragment;
	public ToggleMenuDialogListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.activity.getSlidingMenu().toggle();
	}

}
