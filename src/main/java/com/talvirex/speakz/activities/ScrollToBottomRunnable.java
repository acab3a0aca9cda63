/*
 * Runnable that selects the chat list's last row, whose index is getCount() minus one.
 */
package com.talvirex.speakz.activities;

class ScrollToBottomRunnable implements Runnable {

	final ChatFragment fragment;

	ScrollToBottomRunnable(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	@Override
	public void run() {
		fragment.chatListView.setSelection((fragment.chatListView.getCount()) - 1);
	}
}
