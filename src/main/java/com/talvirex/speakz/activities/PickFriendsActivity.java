/*
 * Hosts Facebook's FriendPickerFragment in a plain activity. onCreate builds the fragment from the
 * intent extras on first launch, or finds the existing one after recreation, and then attaches the
 * error and done listeners. onStart pre-selects the friends stored on the SpeakZ application
 * object and loads the picker's data, showing any exception as a toast.
 */
package com.talvirex.speakz.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.talvirex.speakz.R;
import com.talvirex.speakz.SpeakZ;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;

import java.util.List;

public class PickFriendsActivity extends FragmentActivity {

	FriendPickerFragment friendPicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pick_friends_activity);

		FragmentManager fm = getSupportFragmentManager();
		// Without a saved state the fragment is created and added; otherwise the restored one is
		// reused, so no duplicate is added.
		if (savedInstanceState == null) {

			Bundle args = getIntent().getExtras();
			friendPicker = new FriendPickerFragment(args);

			fm.beginTransaction().add(R.id.friend_picker_fragment, friendPicker).commit();

		} else {
			friendPicker = (FriendPickerFragment) fm.findFragmentById(R.id.friend_picker_fragment);
		}

		// Listeners are attached on both paths, whether the fragment was newly created or
		// restored.
		friendPicker.setOnErrorListener(new PickFriendsErrorListener(this));

		friendPicker.setOnDoneButtonClickedListener(new PickFriendsDoneListener(this));

	}

	final void showError(Exception error) {
		Toast.makeText(PickFriendsActivity.this, getString(R.string.exception, error.getMessage()), Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// An earlier selection kept on the application object is applied only when it is
			// non-empty.
			List<GraphUser> selection = ((SpeakZ) getApplication()).getFriends();

			if (selection != null && !selection.isEmpty()) {
				friendPicker.setSelection(selection);
			}
			friendPicker.loadData(false);
		} catch (Exception ex) {
			// Any failure while selecting or loading is shown through showError instead of
			// crashing.
			showError(ex);
		}
	}

}
