package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener
{
	final SettingsFragment settingsActivity ;

	DismissDialogListener3( SettingsFragment settingsActivity )
	{
		super( ) ;
		this.settingsActivity = settingsActivity ;
	}

	@Override
	public void onClick ( DialogInterface aDialog, int aWhich )
	{
	}
}
