package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class ApproveIdentifyListener implements DialogInterface.OnClickListener
{
	final Person request ;

	final ProfileSelectionFragment owner ;

	ApproveIdentifyListener( ProfileSelectionFragment owner, Person request )
	{
		super( ) ;
		this.owner = owner ;
		this.request = request ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
		owner.sendIdentifyResponse( request, true ) ;
		ChatCache.getInstance( ).removeRequest( Integer.parseInt( request.getSurname( ) ) ) ;
		owner.openChat( Integer.parseInt( request.getSurname( ) ), null, true ) ;
	}
}
