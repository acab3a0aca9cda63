/*
 * Confirms the mute dialog. It computes an unmute time from the duration code in
 * ServerConfig.muteFor and stores it with the mute flags in PreferenceStore. It then schedules the
 * unmute through the fragment, marks the user muted on the server and in the UI, and saves the
 * notification choice before closing.
 */
package com.talvirex.speakz.activities;

import android.app.Dialog;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.R;
import com.talvirex.speakz.utils.ServerConfig;

class MuteConfirmClickListener implements View.OnClickListener
{
	final Dialog muteDialog ;

	final SettingsFragment fragment ;

	final CheckBox notifyCheckBox ;

	MuteConfirmClickListener( SettingsFragment fragment, CheckBox notifyCheckBox, Dialog muteDialog )
	{
		super( ) ;
		this.fragment = fragment ;
		this.notifyCheckBox = notifyCheckBox ;
		this.muteDialog = muteDialog ;
	}

	@Override
	public void onClick ( View v )
	{
		Time currentTime = new Time( ) ;
		currentTime.setToNow( ) ;
		int year = currentTime.year ;
		// Time counts months from 0, so a Time.month of 2 gives month 3 here.
		int month = currentTime.month + 1 ;
		int day = currentTime.monthDay ;
		int hour = currentTime.hour ;
		int min = currentTime.minute ;
		int sec = currentTime.second ;
		// Code 1 adds 8 hours, 2 adds 7 days and 3 adds a year; each field is shifted alone, with
		// no carry into the next unit, so hour 14 becomes 22.
		if ( ServerConfig.muteFor == 1 )
		{
			hour += 8 ;
		}
		else if ( ServerConfig.muteFor == 2 )
		{

			day += 7 ;
		}
		else if ( ServerConfig.muteFor == 3 )
		{

			year += 1 ;
		}

		// With muteFor 0 nothing is stored or scheduled, but the user is still marked muted below.
		if ( ServerConfig.muteFor != 0 )
		{
			PreferenceStore.setBoolean( "isMute", true ) ;
			PreferenceStore.setInt( "muteFor", ServerConfig.muteFor ) ;
			// The month is turned back to 0-based and seconds are always 00, so day 5 and month 3
			// give a prefix of "05-02-".
			PreferenceStore.setString(
					"unMuteTime",
					String.format( "%02d", day ) + "-" + String.format( "%02d", ( month - 1 ) ) + "-" + year
					+ " " + String.format( "%02d", hour ) + ":" + String.format( "%02d", min ) + ":"
					+ String.format( "%02d", 0 ) ) ;
			fragment.scheduleMuteService( year, month, day, hour, min ) ;
		}

		fragment.user.setMuted( true ) ;
		fragment.updateSetting( fragment.muteSetting, fragment.user.isMuted( ) ) ;
		fragment.muteButton.setImageResource( R.drawable.ic_select ) ;
		// A checked box means notifications stay visible, so hideNotification stores its inverse.
		if ( notifyCheckBox.isChecked( ) )
		{
			PreferenceStore.setBoolean( "hideNotification", false ) ;
		}
		else
		{
			PreferenceStore.setBoolean( "hideNotification", true ) ;
		}

		muteDialog.dismiss( ) ;
	}
}
