/*
 * Posted task that selects the chat list row three past a recorded first visible position; for
 * example, 10 selects row 13.
 */
package com.talvirex.speakz.activities;

class DelayedScrollRunnable implements Runnable {
	final ScrollPositionRestorer restorer;
	final int position;

	DelayedScrollRunnable(ScrollPositionRestorer scrollPositionRestorer, int firstVisiblePosition) {
		restorer = scrollPositionRestorer;
		position = firstVisiblePosition;
	}

	public void run() {
		restorer.fragment.chatListView.setSelection(position + 3);
	}
}
