package com.talvirex.speakz.activities;

import com.talvirex.speakz.utils.ProgressHud;

class ProgressDismissTask2 implements Runnable
{
	final SettingsFragment settingsActivity ;

	ProgressDismissTask2( SettingsFragment settingsActivity )
	{
		super( ) ;
		this.settingsActivity = settingsActivity ;
	}

	@Override
	public void run ( )
	{
		ProgressHud.dismissHud( ) ;
	}
}
