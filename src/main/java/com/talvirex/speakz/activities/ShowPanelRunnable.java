package com.talvirex.speakz.activities;

import android.view.View;

class ShowPanelRunnable implements Runnable {
    final ChatFragment activity;

    ShowPanelRunnable(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public void run() {
        this.activity.emojiPanel.setVisibility(View.VISIBLE);
    }
}
