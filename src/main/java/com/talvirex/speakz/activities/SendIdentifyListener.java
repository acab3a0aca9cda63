/*
 * Ok button of the identify dialog. It sends the identification request for this chat over the
 * websocket and shows a confirmation toast.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class SendIdentifyListener implements android.content.DialogInterface.OnClickListener {
	final ProfileFragment fragment;
	SendIdentifyListener(ProfileFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.sendIdentifyRequest();
	}
}
