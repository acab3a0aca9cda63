/*
 * Selection listener for the report-reason spinner that ignores every change. The chosen reason is
 * read only when Report is pressed, through getSelectedItem in ReportSubmitListener.
 */
package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.AdapterView;

class EmptySpinnerListener implements AdapterView.OnItemSelectedListener {

	final ProfileFragment fragment; EmptySpinnerListener(ProfileFragment profileFragment) {
		this.fragment = profileFragment;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
