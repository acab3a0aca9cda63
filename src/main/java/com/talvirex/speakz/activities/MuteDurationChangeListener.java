package com.talvirex.speakz.activities;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvirex.speakz.utils.ServerConfig;

class MuteDurationChangeListener implements RadioGroup.OnCheckedChangeListener
{
	final RadioButton radioOne ;

	final SettingsFragment fragment ;

	final RadioButton radioTwo ;

	final RadioButton radioThree ;

	MuteDurationChangeListener( SettingsFragment fragment, RadioButton radioOne, RadioButton radioTwo,
			RadioButton radioThree )
	{
		super( ) ;

		this.fragment = fragment ;
		this.radioOne = radioOne ;
		this.radioTwo = radioTwo ;
		this.radioThree = radioThree ;
	}

	@Override
	public void onCheckedChanged ( RadioGroup group, int checkedId )
	{

		if ( checkedId == radioOne.getId( ) )
		{
			ServerConfig.muteFor = 1 ;
		}
		else if ( checkedId == radioTwo.getId( ) )
		{
			ServerConfig.muteFor = 2 ;
		}
		else if ( checkedId == radioThree.getId( ) )
		{
			ServerConfig.muteFor = 3 ;
		}
	}
}
