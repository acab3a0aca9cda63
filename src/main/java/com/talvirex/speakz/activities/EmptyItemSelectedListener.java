/*
 * Adapter view selection listener whose handlers for a selected item and for nothing selected both
 * do nothing.
 */
package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ChatFragment fragment;

	EmptyItemSelectedListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// nop
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// nop
	}
}
