package com.talvirex.speakz.activities;

import android.view.MotionEvent;
import android.view.View;

class TouchHideListener implements View.OnTouchListener {
    final ChatFragment activity;

    TouchHideListener(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.activity.emojiPanel.getVisibility() == View.VISIBLE) {
            this.activity.emojiPanel.setVisibility(View.GONE);
        }
        return false;
    }
}
