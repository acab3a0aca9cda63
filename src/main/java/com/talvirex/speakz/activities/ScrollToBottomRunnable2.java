package com.talvirex.speakz.activities;

class ScrollToBottomRunnable2 implements Runnable {
    final ChatFragment activity;

    ScrollToBottomRunnable2(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public void run() {
        this.activity.chatListView.setSmoothScrollbarEnabled(true);
        this.activity.chatListView.setBottom(0);
        this.activity.chatListView.setSelection(0);
        int lastVisibleItem = this.activity.chatListView.getLastVisiblePosition();
        if (this.activity.chatListView.getChildAt(lastVisibleItem) != null && this.activity.chatListView.getChildAt(lastVisibleItem).getBottom() == 0) {
        }
    }
}
