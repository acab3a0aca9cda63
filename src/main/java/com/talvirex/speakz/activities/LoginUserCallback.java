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
    public void onCompleted(GraphUser graphuser, Response response)
    {
        if(graphuser != null)
        {
            Log.e("facebook", (new StringBuilder()).append("Response : ").append(response).toString());
            Log.e("facebook", (new StringBuilder()).append("UserID : ").append(graphuser.getId()).toString());
            Log.e("facebook", (new StringBuilder()).append("User FirstName : ").append(graphuser.getFirstName()).toString());
            activity.facebookUserId = graphuser.getId();
            activity.facebookFirstName = graphuser.getFirstName();
            activity.facebookLastName = graphuser.getLastName();
            String s = (String)graphuser.getProperty("email");
            PreferenceStore.setString("email", s);
            StringBuilder stringbuilder = (new StringBuilder()).append("email: ");
            String s1 = PreferenceStore.getString("email");
            String s2 = stringbuilder.append(s1).toString();
            Log.v("EMAIL", s2);
            String s3 = (String)graphuser.getProperty("gender");
            PreferenceStore.setString("fbId", activity.facebookUserId);
            PreferenceStore.setString("fbToken", Session.getActiveSession().getAccessToken());
            FacebookAuth.setFbToken(Session.getActiveSession().getAccessToken());
            PreferenceStore.setString("firstName", graphuser.getFirstName());
            PreferenceStore.setString("lastName", graphuser.getLastName());
            AppConfig appconfig = AppConfig.getInstance();
            appconfig.setRegion(activity.facebookUserId);
            appconfig.setLocale(activity.facebookFirstName);
            appconfig.setTimezone(activity.facebookLastName);
            appconfig.setCountry(s3);
            activity.loginWithFacebook(activity.facebookUserId);
            activity.loadFacebookFriends();
        } else
        {
            Toast.makeText(activity.getApplicationContext(), "Unable to login. Please try again", 0).show();
        }
    }
}
