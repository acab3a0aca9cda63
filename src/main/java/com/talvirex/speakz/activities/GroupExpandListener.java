/*
 * Keeps at most one group of ChatFragment's expandable chat list open, tracking it in
 * expandedGroup, where -1 means none.
 */
package com.talvirex.speakz.activities;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final ChatFragment fragment;

    GroupExpandListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keep only one group expanded at a time
        if (this.fragment.expandedGroup != -1 && groupPosition != this.fragment.expandedGroup) {
            // Example: with group 2 open, expanding 5 collapses 2 and records 5; expanding the
            // recorded group again collapses nothing.
            this.fragment.chatListView.collapseGroup(this.fragment.expandedGroup);
        }
        this.fragment.expandedGroup = groupPosition;
    }
}
