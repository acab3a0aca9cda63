/*
 * Records the mute duration picked in the dialog's radio group as a code in the static
 * ServerConfig.muteFor, which MuteConfirmClickListener reads when the dialog is confirmed.
 */
package com.talvirex.speakz.activities;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvirex.speakz.utils.ServerConfig;

class MuteDurationChangeListener implements RadioGroup.OnCheckedChangeListener
{
	final RadioButton eightHoursButton ;

	final SettingsFragment fragment ;

	final RadioButton oneWeekButton ;

	final RadioButton oneYearButton ;

	MuteDurationChangeListener( SettingsFragment fragment, RadioButton eightHoursButton, RadioButton oneWeekButton,
			RadioButton oneYearButton )
	{
		super( ) ;

		this.fragment = fragment ;
		this.eightHoursButton = eightHoursButton ;
		this.oneWeekButton = oneWeekButton ;
		this.oneYearButton = oneYearButton ;
	}

	@Override
	public void onCheckedChanged ( RadioGroup group, int checkedId )
	{

		// Any id other than the three buttons' ids leaves muteFor unchanged, including a value
		// left over from an earlier dialog.
		if ( checkedId == eightHoursButton.getId( ) )
		{
			ServerConfig.muteFor = 1 ;
		}
		else if ( checkedId == oneWeekButton.getId( ) )
		{
			ServerConfig.muteFor = 2 ;
		}
		else if ( checkedId == oneYearButton.getId( ) )
		{
			ServerConfig.muteFor = 3 ;
		}
	}
}
