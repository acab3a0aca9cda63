package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener5 implements DialogInterface.OnClickListener
{
	final Person request ;

	final ProfileSelectionFragment owner ;

	DeclineIdentifyListener5( ProfileSelectionFragment owner, Person request )
	{
		super( ) ;
		this.owner = owner ;
		this.request = request ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
		owner.sendIdentifyResponse( request, false ) ;
		ChatCache.getInstance( ).removeRequest( Integer.parseInt( request.getSurname( ) ) ) ;
	}
}
