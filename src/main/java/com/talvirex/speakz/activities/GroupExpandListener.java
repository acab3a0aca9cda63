package com.talvirex.speakz.activities;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final ChatFragment activity;

    GroupExpandListener(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keep only one group expanded at a time
        if (this.activity.pendingRoomId != -1 && groupPosition != this.activity.pendingRoomId) {
            this.activity.chatListView.collapseGroup(this.activity.pendingRoomId);
        }
        this.activity.pendingRoomId = groupPosition;
    }
}
