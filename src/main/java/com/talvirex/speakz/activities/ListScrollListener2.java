package com.talvirex.speakz.activities;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

class ListScrollListener2 implements AbsListView.OnScrollListener {
    final ChatFragment activity;

    ListScrollListener2(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstVisibleItem1 = this.activity.chatListView.getFirstVisiblePosition();
        if (this.activity.chatListView.getChildAt(firstVisibleItem1) != null && this.activity.chatListView.getChildAt(firstVisibleItem1).getTop() == 0) {
            if (this.activity.isSyncing) {
                Log.d("scroll", "scrolled to top....");
                // Load older messages only when the current count fills whole pages of 10
                if (this.activity.messages.size() % 10 == 0) {
                    this.activity.loadingText.setVisibility(View.VISIBLE);
                    this.activity.loadMessages();
                    this.activity.isSyncing = false;
                    return;
                }
                return;
            }
            this.activity.isSyncing = true;
        }
    }
}
