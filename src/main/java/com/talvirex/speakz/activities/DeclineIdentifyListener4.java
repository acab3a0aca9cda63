package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener4 implements DialogInterface.OnClickListener
{
	final Person identifyRequest ;

	final SettingsFragment settingsActivity ;

	DeclineIdentifyListener4( SettingsFragment settingsActivity, Person identifyRequest )
	{
		super( ) ;
		this.settingsActivity = settingsActivity ;
		this.identifyRequest = identifyRequest ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
		settingsActivity.sendIdentifyResponse( identifyRequest, false ) ;
		ChatCache cache = ChatCache.getInstance( ) ;
		cache.removeRequest( Integer.parseInt( identifyRequest.getSurname( ) ) ) ;
	}
}
