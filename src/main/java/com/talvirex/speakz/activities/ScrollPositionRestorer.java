/*
 * Runnable that turns on smooth scrolling for the chat list, reads its first visible row, and
 * posts DelayedScrollRunnable to move the selection from that row.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

class ScrollPositionRestorer implements Runnable {
	final ChatFragment fragment;

	ScrollPositionRestorer(ChatFragment chatFragment) {
		fragment = chatFragment;
	}

	public void run() {

		fragment.chatListView.setSmoothScrollbarEnabled(true);
		
		int offset = 0;
		if (fragment.messages.size() != fragment.messageCountBeforeLoad) {
			offset = fragment.messages.size() - (ChatFragment.messagePage - 2) * fragment.messageCountBeforeLoad;
		}
		
		int position = fragment.chatListView.getFirstVisiblePosition();

		Log.v("POS", "First POS: " + position);
		
		// Posting runs the selection later on the list's message queue rather than immediately.
		fragment.chatListView.post(new DelayedScrollRunnable(this, position));
	}
}
