/*
 * Runnable that closes the shared ProgressHud when run, for a SettingsFragment to post.
 */
package com.talvirex.speakz.activities;

import com.talvirex.speakz.utils.ProgressHud;

class ProgressDismissTask2 implements Runnable
{
	final SettingsFragment fragment ;

	ProgressDismissTask2( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void run ( )
	{
		ProgressHud.dismissHud( ) ;
	}
}
