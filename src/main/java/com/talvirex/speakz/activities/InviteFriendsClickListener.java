/*
 * Click handler for the invite-friends image; it opens ContactListFragment.shareApp with the
 * fragment's host activity as context.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class InviteFriendsClickListener implements View.OnClickListener {
    final ContactListFragment fragment;

    InviteFriendsClickListener(ContactListFragment contactListFragment) {
        this.fragment = contactListFragment;
    }

    @Override
    public void onClick(View v) {
        ContactListFragment.shareApp(fragment.homeActivity);
    }
}
