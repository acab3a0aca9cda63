/*
 * Dispatches ChatFragment's popup menu choices to fragment actions: viewing the profile,
 * identifying or revoking, blocking, saving the image held by FullScreenImageFragment, and
 * reloading the chat from scratch.
 */
package com.talvirex.speakz.activities;

import android.view.MenuItem;

import com.talvirex.speakz.R;

class ChatMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    final ChatFragment fragment;

    ChatMenuListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.profile:
                this.fragment.openProfile();
                break;
            case R.id.identify:
                // The identified flag is a string, and only "1" (compared ignoring case) counts as
                // identified, which offers revocation; any other value offers identification, and
                // a null flag throws.
                if (!this.fragment.chatDetails.getIdentified().equalsIgnoreCase("1")) {
                    this.fragment.showIdentifyDialog();
                    break;
                } else {
                    this.fragment.showRevokeDialog();
                    break;
                }
            case R.id.block:
                this.fragment.showBlockDialog();
                break;
            case R.id.save:
                this.fragment.saveBitmap(FullScreenImageFragment.getSharedBitmap());
                break;
            case R.id.reloadChat:
                // Reload needs a known chat room; with chatRoomId -1 the item does nothing.
                if (this.fragment.chatRoomId != -1) {
                    this.fragment.chatCache.removeMessages(this.fragment.chatRoomId);
                    if (this.fragment.messages != null) {
                        this.fragment.messages.clear();
                    }
                    if (this.fragment.chatAdapter != null) {
                        this.fragment.chatAdapter.notifyDataSetChanged();
                    }
                    // The page counter is static and shared, so resetting it to 0 makes the
                    // following loadMessages start from the first page again; the cache, list and
                    // adapter were emptied just before so old messages are not shown twice.
                    ChatFragment.messagePage = 0;
                    this.fragment.loadChat();
                    this.fragment.loadMessages();
                    break;
                }
                break;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }
}
