package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener
{
	final SettingsFragment settingsActivity ;

	CancelDialogListener2( SettingsFragment settingsActivity )
	{
		super( ) ;
		this.settingsActivity = settingsActivity ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
	}
}
