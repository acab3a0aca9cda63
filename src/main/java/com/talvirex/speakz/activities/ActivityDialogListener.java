package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class ActivityDialogListener implements DialogInterface.OnClickListener
{
	final BlockUserFragment parentActivity ;

	ActivityDialogListener( BlockUserFragment parentActivity )
	{
		super( ) ;
		this.parentActivity = parentActivity ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
	}
}
