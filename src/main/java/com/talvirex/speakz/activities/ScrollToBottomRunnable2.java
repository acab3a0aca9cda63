/*
 * Runnable that turns on smooth scrollbars for ChatFragment's message list and moves the list to
 * its first row.
 */
package com.talvirex.speakz.activities;

class ScrollToBottomRunnable2 implements Runnable {
    final ChatFragment fragment;

    ScrollToBottomRunnable2(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void run() {
        this.fragment.chatListView.setSmoothScrollbarEnabled(true);
        this.fragment.chatListView.setBottom(0);
        // setSelection(0) jumps straight to the first row of the adapter, with no animation.
        this.fragment.chatListView.setSelection(0);
        int lastVisibleItem = this.fragment.chatListView.getLastVisiblePosition();
        if (this.fragment.chatListView.getChildAt(lastVisibleItem) != null && this.fragment.chatListView.getChildAt(lastVisibleItem).getBottom() == 0) {
        }
    }
}
