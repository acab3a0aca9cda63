package com.talvirex.speakz.activities;

class ScrollToBottomRunnable implements Runnable {

	final ChatFragment owner;

	ScrollToBottomRunnable(ChatFragment chatFragment) {
		owner = chatFragment;
	}

	@Override
	public void run() {
		// Count minus one is the last row index. For example, 10 rows select row 9.
		owner.chatListView.setSelection((owner.chatListView.getCount()) - 1);
	}
}
