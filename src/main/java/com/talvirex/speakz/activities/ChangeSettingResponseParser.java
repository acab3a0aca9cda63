/*
 * Turns the server's reply to a setting change into a CountResult through
 * JsonParser.parseCountResponse and returns it as the task result for SettingsFragment.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.CountResult;
import com.talvirex.speakz.services.JsonParser;

class ChangeSettingResponseParser implements IResponseParser
{
	final SettingsFragment fragment ;

	ChangeSettingResponseParser( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public TaskResult parse ( String response, IProgressPublisher publisher )
	{
		Log.d( "Response change setting", response ) ;

		CountResult result = JsonParser.parseCountResponse( response ) ;
		// The status is forced to OK whatever the body says, and "changeSetting/" labels the
		// result with the request it answers.
		result.setStatusCode( StatusCode.OK ) ;
		result.setTxName( "changeSetting/" ) ;
		return result ;
	}
}
