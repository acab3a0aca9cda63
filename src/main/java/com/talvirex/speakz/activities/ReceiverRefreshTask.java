/*
 * Runnable that calls vibrate on the fragment held by the given EventReceiver.
 */
package com.talvirex.speakz.activities;

class ReceiverRefreshTask implements Runnable {

    final EventReceiver receiver;

    ReceiverRefreshTask(EventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.fragment.vibrate();
    }
}
