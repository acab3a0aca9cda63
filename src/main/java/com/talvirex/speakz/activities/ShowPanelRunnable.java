/*
 * Deferred action that shows ChatFragment's emoji panel when it runs.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class ShowPanelRunnable implements Runnable {
    final ChatFragment fragment;

    ShowPanelRunnable(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void run() {
        this.fragment.emojiPanel.setVisibility(View.VISIBLE);
    }
}
