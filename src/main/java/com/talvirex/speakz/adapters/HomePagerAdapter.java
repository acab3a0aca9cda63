/*
 * Supplies the four home pages to a ViewPager by index: search, friends, contacts and nearby
 * people. Index 2 chooses between adding a phone number and the contact list, based on a stored
 * preference. Each getItem call builds a fresh page, and the state adapter keeps a page's saved
 * state when the page is removed.
 */
package com.talvirex.speakz.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.activities.AddNumberFragment;
import com.talvirex.speakz.activities.ContactListFragment;
import com.talvirex.speakz.activities.FriendsFragment;
import com.talvirex.speakz.activities.NearbyPeopleFragment;
import com.talvirex.speakz.activities.SearchFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		Fragment fragment = null;
		switch (index) {
		case 0:
			fragment = new SearchFragment();
			break;
		case 1:
			fragment = new FriendsFragment();
			break;
		case 2:
			// Without a stored phone number the user is asked to add one first
			String phoneNumber = PreferenceStore.getString("pnone_number");
			// Only a stored empty string leads to AddNumberFragment. A null value falls through to
			// ContactListFragment, as any number does.
			if ((phoneNumber != null) && (phoneNumber.isEmpty())) {
				Log.d("Receiver", "phn no: " + phoneNumber);

				fragment = new AddNumberFragment();
			} else {
				Log.d("Receiver", "contact list,phn no: " + phoneNumber);
				fragment = new ContactListFragment();
			}

			break;
		case 3:
			fragment = new NearbyPeopleFragment();
			break;

		}

		// An index outside 0 to 3 returns null.
		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

}
