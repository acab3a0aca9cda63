package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.UserAccount;

class BlockConfirmListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment owner;
    final UserAccount item ;
	public BlockConfirmListener(ChatIndexFragment owner, UserAccount item) {
		this.owner = owner;
        this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Passes only the row's name, which holds the user id.
		this.owner.requestDeleteChat(item.getName());
	}

}
