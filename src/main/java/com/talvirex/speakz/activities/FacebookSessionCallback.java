/*
 * Forwards every session status change unchanged to SettingsFragment.onSessionStateChange, which
 * decides what each state means.
 */
package com.talvirex.speakz.activities;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback
{
	final SettingsFragment fragment ;

	FacebookSessionCallback( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void call ( Session session, SessionState state, Exception exception )
	{
		fragment.onSessionStateChange( session, state, exception ) ;
	}
}
