package com.talvirex.speakz.activities;

import android.support.v4.widget.SwipeRefreshLayout;

class ChatListRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
	ChatIndexFragment owner;
	public ChatListRefreshListener(ChatIndexFragment owner) {
		this.owner = owner;
	}
	
	@Override
    public void onRefresh() {
        // Shows the spinner while the chat list reloads.
        this.owner.swipeRefresh.setRefreshing(true);
        this.owner.requestChatList();
    }
}
