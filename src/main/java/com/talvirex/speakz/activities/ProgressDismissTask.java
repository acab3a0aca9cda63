/*
 * Runnable that closes the progress HUD; SearchFragment posts it to run 30 seconds after building
 * its view.
 */
package com.talvirex.speakz.activities;

import com.talvirex.speakz.utils.ProgressHud;

class ProgressDismissTask implements Runnable {
    final SearchFragment fragment;

    ProgressDismissTask(SearchFragment searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public void run() {
        ProgressHud.dismissHud();
    }

}
