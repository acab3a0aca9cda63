/*
 * Report dialog click handler: it takes the spinner's selected reason, URL-encodes it as UTF-8,
 * passes it to the fragment's reportUser, then dismisses the dialog.
 */
package com.talvirex.speakz.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SpinnerSelectDialogListener implements View.OnClickListener {
	final ChatFragment fragment;
	final Spinner spinner;
	final Dialog dialog;

	SpinnerSelectDialogListener(ChatFragment chatFragment, Spinner spinnerView, Dialog dialogView) {
		fragment = chatFragment;
		spinner = spinnerView;
		dialog = dialogView;
	}
	
	public void onClick(View v) {
		String reason = (String) spinner.getSelectedItem();

		// Encoding turns spaces into plus signs, so "spam user" becomes "spam+user"; if encoding
		// fails, the raw reason is sent.
		try {
			reason = URLEncoder
					.encode(reason, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		fragment.reportUser(reason);

		dialog.dismiss();
	}
}
