package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.AdapterView;


class CountrySelectedListener2 implements AdapterView.OnItemSelectedListener {
	final RegistrationSMSActivity activity;
	CountrySelectedListener2(RegistrationSMSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// The position indexes countries directly, so that list must match the spinner's order.
		// The country's code goes into the code field.
		String codeToSet = activity.countries.get(position).getCountryCode();
		activity.countryCodeEditText.setText(codeToSet);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
