/*
 * Runnable that requests the chat list again, then vibrates if the fragment has vibration enabled.
 */
package com.talvirex.speakz.activities;

class ReloadChatsTask implements Runnable {
    final ChatIndexFragment fragment;
    ReloadChatsTask (ChatIndexFragment fragment) {
        this.fragment = fragment;
    }
	public void run() {
		fragment.requestChatList();
        fragment.vibrateIfEnabled();
	}
}
