/*
 * Touch listener that closes ChatFragment's emoji panel on any touch of the view it is attached
 * to.
 */
package com.talvirex.speakz.activities;

import android.view.MotionEvent;
import android.view.View;

class TouchHideListener implements View.OnTouchListener {
    final ChatFragment fragment;

    TouchHideListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.fragment.emojiPanel.getVisibility() == View.VISIBLE) {
            this.fragment.emojiPanel.setVisibility(View.GONE);
        }
        // Returning false lets the view handle the touch as usual, so the touch still takes
        // effect.
        return false;
    }
}
