package com.talvirex.speakz.activities;

class ReloadChatsTask implements Runnable {
    final ChatIndexFragment owner;
    ReloadChatsTask (ChatIndexFragment owner) {
        this.owner = owner;
    }
	/**
	 * Every run both reloads the chat list and vibrates.
	 */
	public void run() {
		owner.requestChatList();
        owner.vibrate2();
	}
}
