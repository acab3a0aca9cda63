/*
 * Decline button of ProfileSelectionFragment.showIdentifyRequestDialog: sendIdentifyResponse sends
 * approve "0" over the socket, then the request keyed by its parsed chat id is removed from
 * ChatCache, and no chat is opened.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.utils.ChatCache;

class DeclineIdentifyListener5 implements DialogInterface.OnClickListener
{
	final Person request ;

	final ProfileSelectionFragment fragment ;

	DeclineIdentifyListener5( ProfileSelectionFragment fragment, Person request )
	{
		super( ) ;
		this.fragment = fragment ;
		this.request = request ;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which )
	{
		fragment.sendIdentifyResponse( request, false ) ;
		ChatCache.getInstance( ).removeRequest( Integer.parseInt( request.getChatId( ) ) ) ;
	}
}
