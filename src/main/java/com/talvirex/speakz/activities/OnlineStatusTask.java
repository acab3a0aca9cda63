/*
 * Task posted three seconds after a typing event that sets the chat's status line back to the
 * online text.
 */
package com.talvirex.speakz.activities;

import android.view.View;

import com.talvirex.speakz.R;

class OnlineStatusTask implements Runnable
{
	final ChatMessageReceiver receiver ;
	OnlineStatusTask (ChatMessageReceiver receiver) {
		this.receiver = receiver;
	}
    public void run() {
    	// Skipped once the fragment is detached, because getResources throws on a detached
    	// fragment.
    	if(receiver.fragment.isAdded()){
             receiver.fragment.userStatusText.setText(receiver.fragment.getResources().getString(R.string.str_online));
             receiver.fragment.userStatusText.setVisibility(View.VISIBLE);
    	}
    }
}
