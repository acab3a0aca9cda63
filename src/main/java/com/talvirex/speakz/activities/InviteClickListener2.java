/*
 * Handles taps on the action bar plus button by opening the share chooser from
 * SearchFragment.shareText with the app invitation text from resources.
 */
package com.talvirex.speakz.activities;

import android.view.View;

import com.talvirex.speakz.R;

class InviteClickListener2 implements View.OnClickListener {
    final SearchFragment fragment;

    InviteClickListener2(SearchFragment searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public void onClick(View view) {
        SearchFragment.shareText(fragment.activity, fragment.getResources().getString(R.string.str_invitation_app_text));
    }

}
