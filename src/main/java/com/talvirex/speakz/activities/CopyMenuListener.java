/*
 * Handles the long-press popup for one chat message: copying saves the image of a picture message
 * or puts a text message's trimmed text on the clipboard, and deleting hands the message to
 * ChatFragment.deleteMessage.
 */
package com.talvirex.speakz.activities;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.MenuItem;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.PageItem;

class CopyMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    final ChatFragment fragment;
    final PageItem message;

    CopyMenuListener(ChatFragment chatFragment, PageItem pageItem) {
        this.fragment = chatFragment;
        this.message = pageItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copy_message:
                if (this.message.hasPicture()) {
                    // Picture messages are not copied as text; loadMessageImage fetches the image
                    // instead.
                    this.fragment.loadMessageImage(this.message);
                    break;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    this.fragment.clipboardManager = (ClipboardManager) this.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    this.fragment.clipboardManager.setText(this.message.getText().trim());
                    break;
                } else {
                    this.fragment.clipboardManager = (android.content.ClipboardManager) this.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // From Honeycomb on, the text goes in as a ClipData; the label is a
                    // description of the clip, not part of the copied text.
                    ClipData clip = ClipData.newPlainText("text label", this.message.getText().trim());
                    ((android.content.ClipboardManager) this.fragment.clipboardManager).setPrimaryClip(clip);
                    break;
                }
            case R.id.delete_message:
                this.fragment.deleteMessage(this.message);
                break;
        }
        // Returns true for every item, so each click counts as consumed.
        return true;
    }
}
