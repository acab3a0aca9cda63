/*
 * Dialog confirmation handler that empties the fragment's chat rows, notifies the adapter so the
 * list redraws empty, then requests the chat list again.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ClearChatsListener implements DialogInterface.OnClickListener {
	
	ChatIndexFragment fragment;
	
	public ClearChatsListener(ChatIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.chats.clear();
		this.fragment.chatAdapter.notifyDataSetChanged();
		this.fragment.requestChatList();
	}

}
