/*
 * Handles the Graph user lookup made during login. On success it saves the user's id, access token
 * and names in PreferenceStore, copies the id, names and gender into AppConfig, and then asks
 * SettingsFragment to send its SMS registration request. On failure it shows a retry toast.
 */
package com.talvirex.speakz.activities;

import android.util.Log;
import android.widget.Toast;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.utils.ProgressHud;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

class FacebookUserCallback implements Request.GraphUserCallback
{
	final SettingsFragment fragment ;

	FacebookUserCallback( SettingsFragment fragment )
	{
		super( ) ;
		this.fragment = fragment ;
	}

	@Override
	public void onCompleted ( final GraphUser user, Response response )
	{
		// The progress HUD is closed first, so it goes away on both the success and the failure
		// paths.
		ProgressHud.dismissHud( ) ;
		// If the response is successful
		if ( user != null )
		{
			Log.e( "facebook", "Response : " + response ) ;

			Log.e( "facebook", "UserID : " + user.getId( ) ) ;
			Log.e( "facebook", "User FirstName : " + user.getFirstName( ) ) ;

			String fbId = user.getId( ) ;
			String firstName = user.getFirstName( ) ;
			String lastName = user.getLastName( ) ;
			// Gender has no typed getter here, so it is read as a raw Graph property and cast to
			// String.
			String gender = (String) user.getProperty( "gender" ) ;

			PreferenceStore.setString( "fbId", fbId ) ;

			// The token comes from the currently active session, not from this response.
			PreferenceStore.setString( "fbToken", Session.getActiveSession( ).getAccessToken( ) ) ;
			PreferenceStore.setString( "firstName", user.getFirstName( ) ) ;
			PreferenceStore.setString( "lastName", user.getLastName( ) ) ;

			AppConfig appConfig = AppConfig.getInstance( ) ;
			appConfig.setFacebookId( fbId ) ;
			appConfig.setFirstName( firstName ) ;
			appConfig.setLastName( lastName ) ;
			appConfig.setGender( gender ) ;

			fragment.sendSmsRegisterRequest( ) ;

		}
		else
		{
			Toast.makeText(
					fragment.activity,
					"Unable to login. Please try again",
					Toast.LENGTH_LONG ).show( ) ;
		}
	}
}
