/*
 * Runs the nickname search from the keyboard's search action, using the same two-character rule as
 * the search button but without its self-search and network checks.
 */
package com.talvirex.speakz.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.speakz.R;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchFragment fragment;

    SearchEditorActionListener(SearchFragment searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (fragment.nicknameField.getText().length() >= 2) {
                if (fragment.results != null) {
                    fragment.results.clear();
                }
                fragment.searchMates();
                fragment.activity.hideKeyboard();


            } else {
//present a message
                Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.str_error_search_char), Toast.LENGTH_SHORT).show();
            }
            // Every search action is reported as handled, even when only the error toast showed,
            // so the keyboard does not act on it further; other actions return false.
            handled = true;
        }
        return handled;
    }

}
