/*
 * Click handler for the action bar plus button; it opens the same share chooser through
 * ContactListFragment.shareApp.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class PlusClickListener implements View.OnClickListener {
    final ContactListFragment fragment;

    PlusClickListener(ContactListFragment contactListFragment) {
        this.fragment = contactListFragment;
    }

    @Override
    public void onClick(View view) {
        ContactListFragment.shareApp(fragment.homeActivity);
    }
}
