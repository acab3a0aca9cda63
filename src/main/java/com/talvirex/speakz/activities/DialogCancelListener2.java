/*
 * Cancel button of the custom report dialog. The dialog is a plain Dialog with its own views, so
 * it has to be dismissed explicitly here.
 */
package com.talvirex.speakz.activities;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener2 implements View.OnClickListener {
	
	final ProfileFragment fragment;
	final Dialog dialog;

	DialogCancelListener2(ProfileFragment profileFragment, Dialog dialog) {
		this.fragment = profileFragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
