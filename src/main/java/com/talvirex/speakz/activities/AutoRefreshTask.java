package com.talvirex.speakz.activities;

class AutoRefreshTask implements Runnable {
	
	final ChatIndexFragment owner;
	public AutoRefreshTask(ChatIndexFragment owner) {
		this.owner = owner;
	}
	
	public void run() {
		// Skips the reload when offline. No retry is scheduled here.
		if (owner.networkChecker.isNetworkAvailable()) {
            owner.requestChatList();
        }
	}
}
