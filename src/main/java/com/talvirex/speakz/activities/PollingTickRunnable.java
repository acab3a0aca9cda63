/*
 * One tick of PollingRunnable, run on the handler's thread, that calls
 * ChatFragment.sendTypingStatus.
 */
package com.talvirex.speakz.activities;

class PollingTickRunnable implements Runnable {
    final PollingRunnable poller;

    PollingTickRunnable(PollingRunnable pollingRunnable) {
        this.poller = pollingRunnable;
    }

    @Override
    public void run() {
        this.poller.fragment.sendTypingStatus();
    }
}
