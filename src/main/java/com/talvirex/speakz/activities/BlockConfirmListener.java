/*
 * Dialog click handler that, on confirmation, asks the chat index fragment to delete the chat of
 * the account row it was built with.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.UserAccount;

class BlockConfirmListener implements DialogInterface.OnClickListener {

	final ChatIndexFragment fragment;
    /**
     * The row captured when the dialog was built; it is read only when the button is clicked.
     */
    final UserAccount item ;
	public BlockConfirmListener(ChatIndexFragment fragment, UserAccount item) {
		this.fragment = fragment;
        this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Passes only the row's chat id.
		this.fragment.requestDeleteChat(item.getChatId());
	}

}
