package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EventReceiver extends BroadcastReceiver
{
	final ProfileSelectionFragment owner ;

	EventReceiver( ProfileSelectionFragment owner )
	{
		super( ) ;
		this.owner = owner ;
	}

	@Override
	public void onReceive ( Context context, Intent intent )
	{
	}
}
