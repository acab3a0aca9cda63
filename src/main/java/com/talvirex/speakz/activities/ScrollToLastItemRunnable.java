package com.talvirex.speakz.activities;

class ScrollToLastItemRunnable implements Runnable {
	final ChatFragment owner;

	ScrollToLastItemRunnable(ChatFragment chatFragment) {
		owner = chatFragment;
	}

	public void run() {
		// Count minus one is the last row index. For example, 20 rows select row 19.
		owner.chatListView.setSelection(owner.chatListView.getCount() - 1);
	}
}
