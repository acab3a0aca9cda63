package com.talvirex.speakz.activities;

import android.os.Handler;

class PollingRunnable implements Runnable {
    final ChatFragment activity;
    final Handler handler;

    PollingRunnable(ChatFragment chatFragment, Handler handler) {
        this.activity = chatFragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        while (this.activity.isTyping) {
            try {
                Thread.sleep(2000);
                this.handler.post(new PollingTickRunnable(this));
            } catch (Exception e) {
            }
        }
    }
}
