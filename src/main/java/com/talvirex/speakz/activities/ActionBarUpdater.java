package com.talvirex.speakz.activities;

/**
 * Runnable that resets the action bar through SearchFragment.updateActionBar whenever it is run.
 */
class ActionBarUpdater implements Runnable {
    final SearchFragment searchFragment;

    ActionBarUpdater(SearchFragment fragment) {
        super();
        searchFragment = fragment;
    }

    @Override
    public void run() {
        searchFragment.updateActionBar();
    }

}
