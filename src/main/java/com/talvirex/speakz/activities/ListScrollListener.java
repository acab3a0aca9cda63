package com.talvirex.speakz.activities;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {

	ChatIndexFragment owner;
	public ListScrollListener(ChatIndexFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// stays non-zero when no row view is found, so refreshing is disabled
		int topRowVerticalPosition = -1;

		int index = this.owner.chatListView.getFirstVisiblePosition();
		if (this.owner.chatListView.getChildAt(index) != null) {
			topRowVerticalPosition = this.owner.chatListView.getChildAt(index)
					.getTop();
		}
		boolean enable = false;
		enable = (0 == topRowVerticalPosition);
		// Pull-to-refresh is enabled only when the first item is visible and its top sits exactly
		// at 0. Anywhere else a swipe scrolls the list instead of refreshing.
		if (firstVisibleItem == 0 && enable) {
			this.owner.swipeRefresh.setEnabled(true);
		} else {
			this.owner.swipeRefresh.setEnabled(false);
		}
	}
}
