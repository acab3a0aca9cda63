/*
 * Delayed task that FragmentEventReceiver posts after each broadcast; it makes the receiver's
 * fragment vibrate unless the app configuration is muted.
 */
package com.talvirex.speakz.activities;

class FragmentRefreshTask implements Runnable {
    final FragmentEventReceiver receiver;

    FragmentRefreshTask(FragmentEventReceiver receiver) {
        this.receiver = receiver;

    }

    public void run() {
        receiver.fragment.vibrateIfEnabled();
    }
}
