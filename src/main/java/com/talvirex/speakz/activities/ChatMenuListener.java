package com.talvirex.speakz.activities;

import android.graphics.Bitmap;
import android.view.MenuItem;

import com.talvirex.speakz.R;

class ChatMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    final ChatFragment activity;

    ChatMenuListener(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.profile:
                this.activity.openProfile();
                break;
            case R.id.identify:
                if (!this.activity.chatDetails.getDate().equalsIgnoreCase("1")) {
                    this.activity.showIdentifyDialog();
                    break;
                } else {
                    this.activity.showRevokeDialog();
                    break;
                }
            case R.id.block:
                this.activity.showBlockDialog();
                break;
            case R.id.save:
                Bitmap bitmap = FullScreenImageFragment.getSharedBitmap();
                this.activity.saveBitmap(bitmap);
                break;
            case R.id.reloadChat:
                if (this.activity.chatRoomId != -1) {
                    this.activity.chatCache.removeMessages(this.activity.chatRoomId);
                    if (this.activity.messages != null) {
                        this.activity.messages.clear();
                    }
                    if (this.activity.chatAdapter != null) {
                        this.activity.chatAdapter.notifyDataSetChanged();
                    }
                    ChatFragment.messagePage = 0;
                    this.activity.loadChat();
                    this.activity.loadMessages();
                    break;
                }
                break;
        }
        return true;
    }
}
