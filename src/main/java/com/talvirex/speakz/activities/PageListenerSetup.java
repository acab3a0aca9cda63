/*
 * Posted to the pager from onCreateView; by the time it runs the pager exists, and it attaches a
 * PageSelectionListener to it.
 */
package com.talvirex.speakz.activities;

class PageListenerSetup implements Runnable {

    final UserOptionsFragment fragment;

    PageListenerSetup(UserOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.pager.setOnPageChangeListener(new PageSelectionListener(this));
    }
}
