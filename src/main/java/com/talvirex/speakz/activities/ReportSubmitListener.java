/*
 * Report button of the report dialog. It reads the chosen reason from the spinner, URL-encodes it
 * as UTF-8 for use as a path segment, passes it to sendReport and closes the dialog.
 */
package com.talvirex.speakz.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class ReportSubmitListener implements View.OnClickListener {

	final ProfileFragment fragment;
	final Spinner reportSpinner;
	final Dialog dialog;

	ReportSubmitListener(ProfileFragment profileFragment, Spinner reportSpinner, Dialog dialog) {
		this.fragment = profileFragment;
		this.reportSpinner = reportSpinner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String reportText = (String) reportSpinner.getSelectedItem();
		try {
			// If encoding fails, the raw text is sent unchanged.
			reportText = URLEncoder.encode(reportText, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		fragment.sendReport(reportText);
		dialog.dismiss();
	}

}
