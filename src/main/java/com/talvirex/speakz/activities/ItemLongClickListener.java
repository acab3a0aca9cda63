package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.AdapterView;

import com.talvirex.speakz.model.PageItem;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChatFragment activity;

    ItemLongClickListener(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position <= this.activity.messages.size() - 1) {
            PageItem temp = (PageItem) this.activity.messages.get(position);
            this.activity.showMessagePopup(temp, view);
        }
        return true;
    }
}
