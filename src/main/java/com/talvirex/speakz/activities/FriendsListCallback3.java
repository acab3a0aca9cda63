/*
 * Receives the Facebook friend list and turns it into a friends request for LoginActivity. Each
 * friend's id is read from that user's raw JSON, and JsonParser.buildFriendsRequest joins the ids
 * into one request. The request is stored on the activity and passed to filterFacebookFriends.
 */
package com.talvirex.speakz.activities;

import com.talvirex.speakz.services.JsonParser;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FriendsListCallback3 implements Request.GraphUserListCallback
{
   final LoginActivity activity;
   
   
   FriendsListCallback3(LoginActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public void onCompleted(List<GraphUser> users, Response response)
   {
      // A null list ends here, with no server call.
      if(users != null)
      {
         ArrayList<String> friendIds = new ArrayList<>();
         for(int i = 0; i < users.size(); i++)
         {
            JSONObject friendJson = users.get(i).getInnerJSONObject();
            if(friendJson != null)
            {
               try
               {
                  friendIds.add(friendJson.get("id").toString());
               }
               catch(JSONException e)
               {
                  // A friend whose id cannot be read is skipped, and the loop goes on with the
                  // rest.
                  e.printStackTrace();
               }
            }
         }
         // No filter request is sent without at least one id, for example when the list is empty
         // or no entry has an id.
         if(friendIds.size() > 0)
         {
            this.activity.friendsRequest = JsonParser.buildFriendsRequest(friendIds);
            this.activity.filterFacebookFriends(this.activity.friendsRequest);
         }
      }
   }
}
