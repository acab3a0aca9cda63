/*
 * Delayed action that ChatBroadcastReceiver3 posts 400 ms after each broadcast; it vibrates the
 * device through WebViewFragment.vibrate.
 */
package com.talvirex.speakz.activities;

class ReceiverRepostRunnable implements Runnable {
    final ChatBroadcastReceiver3 receiver;

    ReceiverRepostRunnable(ChatBroadcastReceiver3 chatBroadcastReceiver) {
        this.receiver = chatBroadcastReceiver;
    }

    @Override
    public void run() {
        this.receiver.fragment.vibrate();
    }
}
