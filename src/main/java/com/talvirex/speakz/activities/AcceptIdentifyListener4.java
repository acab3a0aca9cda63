package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class AcceptIdentifyListener4 implements DialogInterface.OnClickListener
{
	final Person identifyRequest ;

	final SettingsFragment fragment ;

	AcceptIdentifyListener4( SettingsFragment fragment, Person identifyRequest )
	{
		super( ) ;
		this.fragment = fragment ;
		this.identifyRequest = identifyRequest ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		fragment.sendIdentifyResponse( identifyRequest, true ) ;
		ChatCache cache = ChatCache.getInstance( ) ;
		cache.removeRequest( Integer.parseInt( identifyRequest.getSurname( ) ) ) ;

		fragment.openChatActivity( Integer.parseInt( identifyRequest.getSurname( ) ), null, true ) ;
	}
}
