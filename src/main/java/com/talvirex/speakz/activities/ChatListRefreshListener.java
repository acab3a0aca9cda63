/*
 * Swipe-to-refresh handler that turns the refresh spinner on and then asks the chat index fragment
 * to request the chat list again.
 */
package com.talvirex.speakz.activities;

import android.support.v4.widget.SwipeRefreshLayout;

class ChatListRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
	ChatIndexFragment fragment;
	public ChatListRefreshListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void onRefresh() {
        this.fragment.swipeRefresh.setRefreshing(true);
        this.fragment.requestChatList();
    }
}
