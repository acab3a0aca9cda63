/*
 * Scroll handler that enables swipe-to-refresh only while the list sits exactly at its top, so a
 * downward swipe in mid-list scrolls instead of refreshing.
 */
package com.talvirex.speakz.activities;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {

	ChatIndexFragment fragment;
	public ListScrollListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// stays non-zero when no row view is found, so refreshing is disabled
		int topRowVerticalPosition = -1;

		int index = this.fragment.chatListView.getFirstVisiblePosition();
		if (this.fragment.chatListView.getChildAt(index) != null) {
			topRowVerticalPosition = this.fragment.chatListView.getChildAt(index)
					.getTop();
		}
		// Example: the first row at position 0 with top 0 enables refresh; the same row scrolled
		// up by 12 pixels has top -12 and disables it.
		boolean enable = (0 == topRowVerticalPosition);
		if (firstVisibleItem == 0 && enable) {
			this.fragment.swipeRefresh.setEnabled(true);
		} else {
			this.fragment.swipeRefresh.setEnabled(false);
		}
	}
}
