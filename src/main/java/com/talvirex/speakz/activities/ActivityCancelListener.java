package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnClickListener
{
	final ProfileSelectionFragment owner ;

	ActivityCancelListener( ProfileSelectionFragment owner )
	{
		super( ) ;
		this.owner = owner ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
	}
}
