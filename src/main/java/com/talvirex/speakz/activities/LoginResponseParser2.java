/*
 * Parses the server's register reply for SettingsFragment. When status is "success", each field
 * present in the data object is copied into AppConfig, and a few are also copied into
 * PreferenceStore. account_status becomes the result code and can mark the fragment registered.
 * Any well-formed JSON body yields status OK with the "register/" tag.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.model.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseParser2 implements IResponseParser
{
	final SettingsFragment fragment ;

	LoginResponseParser2( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public TaskResult parse ( String response, IProgressPublisher publisher )
	{
		// If the body is not valid JSON or "data" is missing, the JSONException is caught and this
		// result is returned without the OK status or the register/ tag.
		TaskResult result = new TaskResult( ) ;
		Log.d( "Login Result", response ) ;
		AppConfig appConfig = AppConfig.getInstance( ) ;
		try
		{
			JSONObject jsonObj = new JSONObject( response ) ;
			JSONObject innerData = null ;
			if ( jsonObj.has( "status" ) )
			{
				String status = jsonObj.getString( "status" ) ;
				if ( status.equalsIgnoreCase( "success" ) )
				{
					innerData = jsonObj.getJSONObject( "data" ) ;
					if ( innerData.has( "userId" ) )
					{
						// Integer.parseInt throws NumberFormatException, which the JSONException
						// catch does not cover, so a non-numeric userId escapes parse.
						appConfig.setUserId( Integer.parseInt( innerData.getString( "userId" ) ) ) ;
						PreferenceStore.setString( "userId", appConfig.getUserId( ) + "" ) ;
					}

					if ( innerData.has( "firstname" ) )
					{
						appConfig.setFirstName( innerData.getString( "firstname" ) ) ;
					}

					if ( innerData.has( "lastname" ) )
					{
						appConfig.setLastName( innerData.getString( "lastname" ) ) ;
					}
					if ( innerData.has( "nickname" ) )
					{
						appConfig.setNickname( innerData.getString( "nickname" ) ) ;
						PreferenceStore.setString( "nickName", appConfig.getNickname( ) + "" ) ;
					}

					if ( innerData.has( "fbid" ) )
					{
						appConfig.setFacebookId( innerData.getString( "fbid" ) ) ;
					}
					// Empty strings are skipped; otherwise any non-zero integer sets the flag, so
					// "0" gives false and "2" gives true.
					if ( innerData.has( "muted" ) && !innerData.getString( "muted" ).equalsIgnoreCase( "" ) )
					{
						int ret = Integer.parseInt( innerData.getString( "muted" ) ) ;
						appConfig.setMuted( ret != 0 ) ;
					}

					if ( innerData.has( "hidden" ) && !innerData.getString( "hidden" ).equalsIgnoreCase( "" ) )
					{
						int ret = Integer.parseInt( innerData.getString( "hidden" ) ) ;
						appConfig.setHidden( ret != 0 ) ;
					}

					if ( innerData.has( "account_status" ) )
					{
						// SettingsFragment.callBack keeps this code as the "status" preference.
						result.setCode( Integer.parseInt( innerData.getString( "account_status" ) ) ) ;
						// Only the text "1" sets registered, and nothing here resets it to false.
						if ( innerData.getString( "account_status" ).equalsIgnoreCase( "1" ) )
						{
							fragment.registered = true ;
						}
					}

					if ( innerData.has( "email" ) )
					{
						// A JSON null read through getString comes back as the text "null", which
						// is kept out of the stored email.
						if ( !innerData.getString( "email" ).equalsIgnoreCase( "null" ) )
						{
							PreferenceStore.setString( "email", innerData.getString( "email" ) ) ;
						}
					}
				}
			}

			// This is reached for any parseable body, even one whose status is not success, so
			// callers see OK even when nothing was copied.
			result.setStatusCode( StatusCode.OK ) ;
			result.setTxName( "register/" ) ;
		}
		catch ( JSONException jsonEx )
		{
		}
		return result ;
	}
}
