/*
 * Lets the back key close ChatFragment's emoji panel first: when the panel is visible, back hides
 * it and the key is consumed.
 */
package com.talvirex.speakz.activities;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final ChatFragment fragment;

    BackKeyListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any other key, or back with the panel already hidden, returns false so normal key
        // handling goes on.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.fragment.emojiPanel.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.fragment.emojiPanel.setVisibility(View.GONE);
        return true;
    }
}
