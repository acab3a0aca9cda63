/*
 * View click handler that dismisses the dialog given to its constructor whenever the view is
 * tapped.
 */
package com.talvirex.speakz.activities;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
	final ChatFragment fragment;
	final Dialog dialog;

	DialogDismissClickListener(ChatFragment chatFragment, Dialog dialogView) {
		fragment = chatFragment;
		dialog = dialogView;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
