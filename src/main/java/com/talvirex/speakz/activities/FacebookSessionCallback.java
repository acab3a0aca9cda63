package com.talvirex.speakz.activities;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback
{
	final SettingsFragment settingsActivity ;

	FacebookSessionCallback( SettingsFragment settingsActivity )
	{
		super( ) ;
		this.settingsActivity = settingsActivity ;
	}

	@Override
	public void call ( Session session, SessionState state, Exception exception )
	{
		settingsActivity.onSessionStateChange( session, state, exception ) ;
	}
}
