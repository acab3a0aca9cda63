/*
 * Runs after ChatBroadcastReceiver2's 400 ms delay and vibrates through the receiver's owning
 * fragment.
 */
package com.talvirex.speakz.activities;

class VibrateTask implements Runnable {

	final ChatBroadcastReceiver2 receiver;

    VibrateTask(final ChatBroadcastReceiver2 receiver) {
        this.receiver = receiver;
    }

	@Override
	public void run() {
		this.receiver.fragment.vibrateDevice();
	}

}
