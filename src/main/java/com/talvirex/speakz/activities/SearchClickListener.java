/*
 * Runs a nickname search when the search button is tapped, after checking the input: at least two
 * characters, not the user's own stored nickname, and a network connection. Input that is too
 * short shows an error toast instead.
 */
package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.Toast;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.utils.NetworkChecker;

class SearchClickListener implements View.OnClickListener {
    final SearchFragment fragment;

    SearchClickListener(SearchFragment searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public void onClick(View view) {
        // The length counts untrimmed text, so two spaces pass this check.
        if (fragment.nicknameField.getText().length() >= 2) {

            if (fragment.results != null) {
                fragment.results.clear();
            }
            // Results are already cleared at this point, so a search for oneself still empties
            // them.
            if (fragment.nicknameField.getText().toString().trim().equalsIgnoreCase(PreferenceStore.getString("nickName"))) {
                Toast.makeText(fragment.getActivity(), "Can't search to self", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!new NetworkChecker(fragment.activity).isConnected()) {
                return;
            }
            fragment.searchMates();
            fragment.activity.hideKeyboard();

        } else {
//present a message
            Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.str_error_search_char), Toast.LENGTH_SHORT).show();
        }

    }

}
