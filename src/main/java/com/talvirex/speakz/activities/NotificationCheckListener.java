/*
 * Stores the notification checkbox as the inverse preference hideNotification on each change:
 * checked writes false and unchecked writes true.
 */
package com.talvirex.speakz.activities;

import android.widget.CompoundButton;

import com.talvirex.speakz.PreferenceStore;

class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingsFragment fragment ;

	NotificationCheckListener( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
	{
		if ( isChecked )
		{
			PreferenceStore.setBoolean( "hideNotification", false ) ;
		}
		else
		{
			PreferenceStore.setBoolean( "hideNotification", true ) ;
		}
	}
}
