/*
 * Keeps the code box in step with the spinner. Picking position i writes "+" followed by that
 * country's code, for example "+44", untrimmed.
 */
package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.AdapterView;

class CountrySelectedListener implements
	AdapterView.OnItemSelectedListener {
	final AddNumberFragment fragment;

    CountrySelectedListener(final AddNumberFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
		this.fragment.codeInput.setText("+" + this.fragment.countries.get(position).getCountryCode());

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
