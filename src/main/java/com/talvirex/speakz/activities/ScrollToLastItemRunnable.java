/*
 * Runnable that selects the last row of the chat list, at index getCount() minus one.
 */
package com.talvirex.speakz.activities;

class ScrollToLastItemRunnable implements Runnable {
	final ChatFragment fragment;

	ScrollToLastItemRunnable(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public void run() {
		fragment.chatListView.setSelection(fragment.chatListView.getCount() - 1);
	}
}
