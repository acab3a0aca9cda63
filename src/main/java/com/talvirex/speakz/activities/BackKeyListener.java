package com.talvirex.speakz.activities;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final ChatFragment activity;

    BackKeyListener(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != 4 || this.activity.emojiPanel.getVisibility() != 0) {
            return false;
        }
        this.activity.emojiPanel.setVisibility(View.GONE);
        return true;
    }
}
