/*
 * Drives the login once Facebook returns the current user. It copies the id and names onto
 * LoginActivity and saves email, id, token and names in PreferenceStore. It hands the token to
 * FacebookAuth and fills AppConfig with id, names and gender. It then starts the server login and
 * the friend-list load. A null user stops the flow with a retry toast.
 */
package com.talvirex.speakz.activities;

import android.util.Log;
import android.widget.Toast;

import com.talvirex.speakz.PreferenceStore;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.utils.FacebookAuth;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

class LoginUserCallback implements Request.GraphUserCallback
{
    final LoginActivity activity;

    LoginUserCallback(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public void onCompleted(GraphUser user, Response response)
    {
        if(user != null)
        {
            Log.e("facebook", "Response : " + response);
            Log.e("facebook", "UserID : " + user.getId());
            Log.e("facebook", "User FirstName : " + user.getFirstName());
            activity.facebookUserId = user.getId();
            activity.facebookFirstName = user.getFirstName();
            activity.facebookLastName = user.getLastName();
            // Email and gender are read as generic graph properties and cast to String, so a
            // missing property yields null.
            PreferenceStore.setString("email", (String)user.getProperty("email"));
            Log.v("EMAIL", "email: " + PreferenceStore.getString("email"));
            String gender = (String)user.getProperty("gender");
            PreferenceStore.setString("fbId", activity.facebookUserId);
            PreferenceStore.setString("fbToken", Session.getActiveSession().getAccessToken());
            FacebookAuth.setFbToken(Session.getActiveSession().getAccessToken());
            PreferenceStore.setString("firstName", user.getFirstName());
            PreferenceStore.setString("lastName", user.getLastName());
            // AppConfig is filled before the server login and friend load below are started.
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.setFacebookId(activity.facebookUserId);
            appConfig.setFirstName(activity.facebookFirstName);
            appConfig.setLastName(activity.facebookLastName);
            appConfig.setGender(gender);
            // The server login is started before the friend list is requested.
            activity.loginWithFacebook(activity.facebookUserId);
            activity.loadFacebookFriends();
        } else
        {
            Toast.makeText(activity.getApplicationContext(), "Unable to login. Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
