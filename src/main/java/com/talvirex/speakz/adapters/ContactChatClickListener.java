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
		Batch contact = this.adapter.contacts.get(this.position);
		Bundle extras = new Bundle();

		// An existing chat room is opened by its id, otherwise the contact itself is passed on
		if ((contact.getChatId() != -1) & (contact.getChatId() != 0)) {
			extras.putInt("chatRoomId", contact.getChatId());
			// mateDetails is added only when the profile's first name is non-empty. A null first
			// name throws.
			if (!contact.getProfile().getFirstName().equalsIgnoreCase(""))
				extras.putSerializable("mateDetails", contact.getProfile());
		}
		else
		{
			if (contact != null)
				extras.putSerializable("chatInfo", contact);
		}

		// handleBack() runs before the chat fragment replaces the main frame under the tag
		// "chatActivity".
		this.adapter.activity.handleBack();
		ChatFragment chatFragment = (ChatFragment) this.adapter.activity.replaceFragment(R.id.frameLayoutMain, ChatFragment.class.getName(),
				"chatActivity", extras);
	}

}
