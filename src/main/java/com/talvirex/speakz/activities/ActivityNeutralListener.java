package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityNeutralListener implements DialogInterface.OnClickListener
{
	final ProfileSelectionFragment owner ;

	ActivityNeutralListener( ProfileSelectionFragment owner )
	{
		super( ) ;
		this.owner = owner ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
	}
}
