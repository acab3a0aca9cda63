/*
 * Runnable that calls refreshHeader, which resets the action bar title to the app name and hides
 * the profile picture.
 */
package com.talvirex.speakz.activities;

class HeaderRefreshTask implements Runnable {

    final UserOptionsFragment fragment;

    HeaderRefreshTask(UserOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshHeader();
    }
}
