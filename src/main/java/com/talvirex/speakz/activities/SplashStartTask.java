/*
 * Runnable that calls SplashScreenActivity.navigateNext when run, so the splash screen can
 * schedule its next step.
 */
package com.talvirex.speakz.activities;

class SplashStartTask implements Runnable
{
	final SplashScreenActivity activity ;

	SplashStartTask( SplashScreenActivity activity )
	{
		super( ) ;
		this.activity = activity ;
	}

	@Override
	public void run ( )
	{
		activity.navigateNext( ) ;
	}
}
