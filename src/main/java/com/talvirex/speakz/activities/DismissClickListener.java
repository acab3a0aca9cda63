package com.talvirex.speakz.activities;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener
{
	final Dialog dialog ;

	final SettingsFragment settingsActivity ;

	DismissClickListener( SettingsFragment settingsActivity, Dialog dialog )
	{
		super( ) ;
		this.settingsActivity = settingsActivity ;
		this.dialog = dialog ;
	}

	@Override
	public void onClick ( View v )
	{
		dialog.dismiss( ) ;
	}
}
