/*
 * Long-press handler for ChatFragment's expandable message list that shows the message popup for
 * the pressed message.
 */
package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;


class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChatFragment fragment;

    ItemLongClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tapped message shows its date row as a child: the flat position is turned into its message's index.
        position = ExpandableListView.getPackedPositionGroup(((ExpandableListView) adapterView).getExpandableListPosition(position));
        // Group indexes past the end of messages are ignored; with 5 messages, only groups 0 to 4
        // open a popup.
        if (position <= this.fragment.messages.size() - 1) {
            this.fragment.showMessagePopup(this.fragment.messages.get(position), view);
        }
        // Returning true consumes the long press even when no popup was shown.
        return true;
    }
}
