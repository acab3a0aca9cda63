/*
 * Parses the reply to ProfileSelectionFragment's nickname and icon update with
 * JsonParser.parseProfileResponse and tags it "changeNicknameIcon/", the name the fragment's
 * callBack checks.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class UpdateProfileResponseParser implements IResponseParser
{
	final ProfileSelectionFragment fragment ;

	UpdateProfileResponseParser( ProfileSelectionFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public TaskResult parse ( String response, IProgressPublisher publisher )
	{

		// Any exception from parsing is swallowed and null is returned, so callBack only dismisses
		// the HUD.
		TaskResult localTaskResult = null ;
		Log.d( "Response update profile", response ) ;
		try
		{
			TaskResult result = JsonParser.parseProfileResponse( response ) ;
			result.setTxName( "changeNicknameIcon/" ) ;
			return result ;

		}
		catch ( Exception e )
		{
		}
		return localTaskResult ;
	}
}
