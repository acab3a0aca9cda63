package com.talvirex.speakz.adapters;

import android.os.Bundle;
import android.view.View;

import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.ChatFragment;
import com.talvirex.speakz.model.Batch;

class ContactChatClickListener implements View.OnClickListener {
	final ContactListAdapter adapter;
	final int position;

	ContactChatClickListener(ContactListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		Batch chatList = this.adapter.contacts.get(this.position);
		Bundle extras = new Bundle();

		// An existing chat room is opened by its id, otherwise the contact itself is passed on
		if ((chatList.getStatus() != -1) & (chatList.getStatus() != 0)) {
			extras.putInt("chatRoomId", chatList.getStatus());
			// mateDetails is added only when the header's currency is non-empty. A null currency
			// throws.
			if (!chatList.getHeader().getCurrency().equalsIgnoreCase(""))
				extras.putSerializable("mateDetails", chatList.getHeader());
		}
		else
		{
			if (chatList != null)
				extras.putSerializable("chatInfo", chatList);
		}

		// handleBack() runs before the chat fragment replaces the main frame under the tag
		// "chatActivity".
		this.adapter.activity.handleBack();
		ChatFragment chatFragment = (ChatFragment) this.adapter.activity.replaceFragment(R.id.frameLayoutMain, ChatFragment.class.getName(),
				"chatActivity", extras);
	}

}
