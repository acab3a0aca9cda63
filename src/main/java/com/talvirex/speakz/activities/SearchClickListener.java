package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.Toast;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.utils.NetworkChecker;

/**
 * Search button: needs at least 2 characters, refuses the user's own nickname, and does nothing
 * when offline.
 */
class SearchClickListener implements View.OnClickListener {
    final SearchFragment searchFragment;

    SearchClickListener(SearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The length counts spaces, so "a " passes this check even though the trimmed query is one
        // character.
        if (searchFragment.nicknameField.getText().length() >= 2) {

            if (searchFragment.results != null) {
                // Cleared before the self and network checks, so the old list is emptied even when
                // the search is refused.
                searchFragment.results.clear();
            }
            if (searchFragment.nicknameField.getText().toString().trim().equalsIgnoreCase(PreferenceStore.getString("nickName"))) {
                Toast.makeText(searchFragment.getActivity(), "Can't search to self", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!new NetworkChecker(searchFragment.activity).isConnected()) {
                return;
            }
            searchFragment.searchMates();
            searchFragment.activity.hideKeyboard();

        } else {
//present a message
            Toast.makeText(searchFragment.activity, searchFragment.getResources().getString(R.string.str_error_search_char), Toast.LENGTH_SHORT).show();
        }

    }

}
