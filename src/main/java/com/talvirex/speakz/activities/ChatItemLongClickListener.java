package com.talvirex.speakz.activities;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;

import com.talvirex.speakz.model.UserAccount;

class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
	ChatIndexFragment fragment;
	public ChatItemLongClickListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Show popup to delete and block
		final UserAccount item = this.fragment.chats.get(position);
		// Rows without a chat id still consume the long press but show no menu. Returning
		// true keeps a click from following.
		if (item.getChatId() == null) {
			return true;
		}

		// Creating the instance of PopupMenu
		this.fragment.chatPopupMenu = new PopupMenu(this.fragment.activity, view);

		this.fragment.showChatPopupMenu(item);

		return true;
	}
}
