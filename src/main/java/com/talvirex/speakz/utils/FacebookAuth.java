/*
 * Builds the header pairs for JSON requests that carry a Facebook access token. getAuthHeaders
 * reads the token from PreferenceStore on every call, so the header reflects the latest stored
 * value.
 */
package com.talvirex.speakz.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.talvirex.speakz.PreferenceStore;

public class FacebookAuth
{
	private static String fbToken = PreferenceStore.getString("fbToken");

	public static List<NameValuePair> getAuthHeaders()
	{
        String accessToken = PreferenceStore.getString("fbToken");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("Content-Type","application/json"));
        list.add(new BasicNameValuePair("Accept-Charset", "utf-8"));
        list.add(new BasicNameValuePair("fbAccessToken", accessToken) );
		
		return list;
	}

    public static void setFbToken(String token)
    {
        fbToken = token;
    }

}
