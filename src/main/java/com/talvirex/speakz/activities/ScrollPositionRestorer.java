package com.talvirex.speakz.activities;

import android.util.Log;

class ScrollPositionRestorer implements Runnable {
	final ChatFragment owner;

	ScrollPositionRestorer(ChatFragment chatFragment) {
		owner = chatFragment;
	}

	public void run() {

		owner.chatListView.setSmoothScrollbarEnabled(true);
		
		int offset = 0;
		if (owner.messages.size() != owner.messageCountBeforeLoad) {
			offset = owner.messages.size() - (ChatFragment.messagePage - 2) * owner.messageCountBeforeLoad;
		}
		
		// Captures the first visible row now, then re-selects it, shifted by three rows, in a
		// later posted run.
		int position = owner.chatListView.getFirstVisiblePosition();

		Log.v("POS", "First POS: " + position);
		
		owner.chatListView.post(new DelayedScrollRunnable(this, position));
	}
}
