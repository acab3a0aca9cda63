/*
 * Dismisses the shared progress HUD when run; ContactListFragment posts it 15 seconds after
 * building its view.
 */
package com.talvirex.speakz.activities;

import com.talvirex.speakz.utils.ProgressHud;

class DelayedInitRunnable implements Runnable {
    final ContactListFragment fragment;

    DelayedInitRunnable(ContactListFragment contactListFragment) {
        this.fragment = contactListFragment;
    }

    @Override
    public void run() {
        ProgressHud.dismissHud();
    }
}
