package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.AdapterView;

import com.talvirex.speakz.model.UserAccount;

class ChatItemClickListener implements AdapterView.OnItemClickListener {

	ChatIndexFragment fragment;
	public ChatItemClickListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setSelected(true);
		UserAccount item;
		try {
			// Clicks on an empty list do nothing.
			if (this.fragment.chats != null && this.fragment.chats.size() > 0) {
				item = this.fragment.chats.get(position);
				// Rows missing a chat id or profile are ignored.
				if (item == null || item.getChatId() == null
						|| item.getProfile() == null) {
					return;
				}
				// A non-numeric chat id throws NumberFormatException, which is not caught here.
				int chatRoomId = Integer.parseInt(item.getChatId());
				this.fragment.openChatRoom(chatRoomId, item.getProfile());
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

}
