/*
 * Dialog click handler that, on confirmation, asks the chat index fragment to block the user of
 * the account row it was built with.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.UserAccount;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final ChatIndexFragment fragment;
    final UserAccount item ;
	public DeleteConfirmListener(ChatIndexFragment fragment, UserAccount item) {
		this.fragment = fragment;
        this.item = item ;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Passes the whole account row, not just its chat id.
		this.fragment.requestBlockUser(item);
	}

}
