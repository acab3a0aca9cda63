package com.talvirex.speakz.activities;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.MenuItem;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.PageItem;

class CopyMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    final ChatFragment activity;
    final PageItem message;

    CopyMenuListener(ChatFragment chatFragment, PageItem pageItem) {
        this.activity = chatFragment;
        this.message = pageItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copy_message:
                if (this.message.isLoaded()) {
                    this.activity.loadMessageImage(this.message);
                    break;
                } else if (Build.VERSION.SDK_INT < 11) {
                    this.activity.clipboardManager = (ClipboardManager) this.activity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    this.activity.clipboardManager.setText(this.message.getDescription().trim());
                    break;
                } else {
                    this.activity.clipboardManager = (android.content.ClipboardManager) this.activity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text label", this.message.getDescription().trim());
                    ((android.content.ClipboardManager) this.activity.clipboardManager).setPrimaryClip(clip);
                    break;
                }
            case R.id.delete_message:
                this.activity.deleteMessage(this.message);
                break;
        }
        return true;
    }
}
