/*
 * Accepts an incoming identification request from a SettingsFragment dialog button. It sends an
 * approving reply, drops the pending request from ChatCache and opens that chat as identified.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentifyListener4 implements DialogInterface.OnClickListener
{
	final Person request ;

	final SettingsFragment fragment ;

	AcceptIdentifyListener4( SettingsFragment fragment, Person request )
	{
		super( ) ;
		this.fragment = fragment ;
		this.request = request ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		fragment.sendIdentifyResponse( request, true ) ;
		// The chat id arrives as text and is parsed here, so a non-numeric id throws
		// NumberFormatException before the chat opens.
		ChatCache.getInstance( ).removeRequest( Integer.parseInt( request.getChatId( ) ) ) ;

		fragment.openChat( Integer.parseInt( request.getChatId( ) ), null, true ) ;
	}
}
