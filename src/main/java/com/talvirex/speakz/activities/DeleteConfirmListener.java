package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.UserAccount;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final ChatIndexFragment owner;
    final UserAccount item ;
	public DeleteConfirmListener(ChatIndexFragment owner, UserAccount item) {
		this.owner = owner;
        this.item = item ;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Passes the whole account row, not just its name.
		this.owner.requestBlockUser(item);
	}

}
