/*
 * Sends the typing status every two seconds while ChatFragment.isTyping stays true, sleeping on
 * its own thread and posting each tick through the handler.
 */
package com.talvirex.speakz.activities;

import android.os.Handler;

class PollingRunnable implements Runnable {
    final ChatFragment fragment;
    final Handler handler;

    PollingRunnable(ChatFragment chatFragment, Handler handler) {
        this.fragment = chatFragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        while (this.fragment.isTyping) {
            try {
                // Because the loop sleeps, it has to run off the UI thread; isTyping is checked
                // only before each sleep, so one more tick can follow after typing stops.
                Thread.sleep(2000);
                this.handler.post(new PollingTickRunnable(this));
            } catch (Exception e) {
            }
        }
    }
}
