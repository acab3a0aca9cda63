package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ClearChatsListener implements DialogInterface.OnClickListener {
	
	ChatIndexFragment owner;
	
	public ClearChatsListener(ChatIndexFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// The list is emptied and redrawn before the reload, so old rows disappear while the
		// request runs.
		this.owner.chats.clear();
		this.owner.chatAdapter.notifyDataSetChanged();
		this.owner.requestChatList();
	}

}
