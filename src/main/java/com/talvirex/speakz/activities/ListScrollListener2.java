/*
 * Loads older chat messages when the message list is scrolled to its top, using
 * ChatFragment.isSyncing as a two-step latch: the first scroll event at the top arms it and a
 * later one there triggers the load.
 */
package com.talvirex.speakz.activities;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

class ListScrollListener2 implements AbsListView.OnScrollListener {
    final ChatFragment fragment;

    ListScrollListener2(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstVisiblePosition = this.fragment.chatListView.getFirstVisiblePosition();
        // The top counts as reached when the child found here has its top edge at 0.
        if (this.fragment.chatListView.getChildAt(firstVisiblePosition) != null && this.fragment.chatListView.getChildAt(firstVisiblePosition).getTop() == 0) {
            if (this.fragment.isSyncing) {
                Log.d("scroll", "scrolled to top....");
                // Load older messages only when the current count fills whole pages of 10
                if (this.fragment.messages.size() % 10 == 0) {
                    this.fragment.loadingText.setVisibility(View.VISIBLE);
                    // Example: at the top with 20 messages, 20 % 10 is 0, so the loading text
                    // shows, loadMessages runs and the latch is disarmed; with 23 messages nothing
                    // loads and the latch stays armed.
                    this.fragment.loadMessages();
                    this.fragment.isSyncing = false;
                    return;
                }
                return;
            }
            // The first event at the top only arms the latch.
            this.fragment.isSyncing = true;
        }
    }
}
