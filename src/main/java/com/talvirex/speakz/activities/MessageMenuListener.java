/*
 * Popup menu handler for a chat row that opens the delete or block confirmation dialog for the row
 * it was built with.
 */
package com.talvirex.speakz.activities;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.UserAccount;

class MessageMenuListener implements PopupMenu.OnMenuItemClickListener {
	
	final ChatIndexFragment fragment;
	final UserAccount item;
	public MessageMenuListener(ChatIndexFragment fragment, UserAccount item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {

		switch (menuItem.getItemId()) {

		case R.id.delete:
			this.fragment.showDeleteChatDialog(this.item);
			break;

		case R.id.block:
			this.fragment.showBlockUserDialog(this.item);
			break;

		// Any other menu item does nothing.
		default:

		}

		// Returns true for every item, so the click counts as handled even when no case matched.
		return true;
	}
}
