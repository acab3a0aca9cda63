/*
 * Forwards a tap on a chat row's shared image, passing the tapped view, to the callback given to
 * ChatAdapter.
 */
package com.talvirex.speakz.adapters;

import android.view.View;

class ChatRowClickListener implements View.OnClickListener {
	final ChatAdapter adapter;

	ChatRowClickListener(ChatAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		this.adapter.listener.onSharedImageClick(v);
	}

}
