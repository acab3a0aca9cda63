package com.talvirex.speakz.activities;

import com.talvirex.speakz.utils.ProgressHud;

/**
 * Dismisses the static progress indicator, whichever screen showed it.
 */
class ProgressDismissTask implements Runnable {
    final SearchFragment searchFragment;

    ProgressDismissTask(SearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    @Override
    public void run() {
        ProgressHud.dismissHud();
    }

}
