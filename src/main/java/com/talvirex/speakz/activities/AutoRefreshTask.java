/*
 * Runnable that requests a fresh chat list from the owning fragment, but skips the request while
 * no network is available.
 */
package com.talvirex.speakz.activities;

class AutoRefreshTask implements Runnable {
	
	final ChatIndexFragment fragment;
	public AutoRefreshTask(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}
	
	public void run() {
		if (fragment.networkChecker.isNetworkAvailable()) {
            fragment.requestChatList();
        }
	}
}
