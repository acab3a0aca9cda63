/*
 * Runnable that, when run, makes the search fragment reset the action bar title, font and profile
 * picture.
 */
package com.talvirex.speakz.activities;

class ActionBarUpdater implements Runnable {
    final SearchFragment fragment;

    ActionBarUpdater(SearchFragment searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public void run() {
        fragment.updateActionBar();
    }

}
