/*
 * Shows a full-screen zoomable image inside HomeActivity and, while visible, reacts to chat events
 * broadcast by the app. onCreateView reads the bitmap from the "ImageBitmap" argument and also
 * keeps it in a static field. onResume registers a MessageReceiver for "MESSAGE_RECIEVED"
 * broadcasts and onPause unregisters it. The receiver calls the dialog methods here, and the
 * dialogs' listeners call respondToIdentifyRequest and openChat. Those send the answer over the
 * ChatProtocol web socket and swap in a ChatFragment.
 */
package com.talvirex.speakz.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.KeyValuePair;
import com.talvirex.speakz.model.Person;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.widgets.TouchImageView;

import de.tavendo.autobahn.WebSocketConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenImageFragment extends Fragment
{

   ImageButton btnPlus;
   TouchImageView imgDisplay;
   HomeActivity homeActivity;
   /**
    * Static, so the last bitmap shown stays reachable through getSharedBitmap across fragment
    * instances. Only onCreateView replaces it.
    */
   static Bitmap sharedBitmap;
   private BroadcastReceiver receiver;
   
   
   public FullScreenImageFragment()
   {
      super();
      // One receiver instance per fragment, so the object registered in onResume is the same one
      // unregistered in onPause.
      this.receiver = new MessageReceiver(this);
   }
   
   public static Bitmap getSharedBitmap()
   {
      return sharedBitmap;
   }
   
   
   private void setSharedBitmap(Bitmap bitmap)
   {
      sharedBitmap = bitmap;
   }
   
   
   /**
    * Tells the user that the mate declined identification; the mate name fills the placeholder of
    * str_decline_identification. The dialog is not cancelable, so it closes only through its OK
    * button.
    */
   protected void showDeclineDialog(Person request)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.homeActivity);
      String message = String.format(this.getResources().getString(R.string.str_decline_identification), request.getMateName());
      builder.setTitle(this.getResources().getString(R.string.str_identification)).setMessage(message).setCancelable(false)
            .setPositiveButton(this.getResources().getString(R.string.str_ok), new DeclineDialogListener(this));
      builder.create().show();
   }
   
   
   /**
    * The message is the mate name, two spaces, then the revoke text, joined directly rather than
    * formatted.
    */
   protected void showRevokeDialog(KeyValuePair revocation)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.homeActivity);
      String message = revocation.getMateName() + "  " + this.getResources().getString(R.string.str_revoke_identify);
      builder.setTitle(this.getResources().getString(R.string.str_revoke_identification)).setMessage(message)
            .setCancelable(false).setPositiveButton(this.getResources().getString(R.string.str_ok), new RevokeDialogListener(this));
      builder.create().show();
   }
   
   
   public void vibrate()
   {
      Vibrator vibrator = (Vibrator)this.homeActivity.getSystemService(Context.VIBRATOR_SERVICE);
      // Vibrates for 600 milliseconds; MessageReceiver calls this when an identification request
      // arrives.
      vibrator.vibrate(600L);
   }
   
   
   /**
    * Asks the user to accept or decline an identification request. The mate name goes twice into
    * alert_response_info and once into the title. Accept and Decline each get a listener bound to
    * this same request.
    */
   protected void showIdentifyRequestDialog(Person request)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.homeActivity);
      String message = String.format(this.getResources().getString(R.string.alert_response_info), request.getMateName(), request.getMateName());
      builder.setTitle(String.format(this.getResources().getString(R.string.str_response_identify), request.getMateName())).setMessage(message)
            .setCancelable(false).setPositiveButton(this.getResources().getString(R.string.str_accept), new AcceptIdentifyListener2(this, request))
            .setNegativeButton(this.getResources().getString(R.string.str_decline), new DeclineIdentifyListener2(this, request));
      builder.create().show();
   }
   
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      Bitmap bitmap = null;
      View view = inflater.inflate(R.layout.activity_fullscreen_image, null);
      // homeActivity is first set here, so the dialog, vibrate and receiver methods rely on
      // onCreateView having run. The cast needs the host to be a HomeActivity.
      this.homeActivity = (HomeActivity)this.getActivity();
      this.homeActivity.getSlidingMenu().setTouchModeAbove(2);
      // Adapts the action bar's custom view for this screen: the status text is hidden and the
      // plus button shows the chat icon.
      View customView = this.getActivity().getActionBar().getCustomView();
      ((TextView)customView.findViewById(R.id.txtUserStatus)).setVisibility(View.GONE);
      this.btnPlus = (ImageButton)customView.findViewById(R.id.btnPlus);
      this.btnPlus.setImageResource(R.drawable.ic_menu_chat);
      Bundle arguments = this.getArguments();
      if(arguments != null)
         bitmap = (Bitmap)arguments.getParcelable("ImageBitmap");
      this.imgDisplay = (TouchImageView)view.findViewById(R.id.imageFullScreen);
      // Without a bitmap argument the image view stays empty and the shared bitmap keeps its
      // earlier value.
      if(bitmap != null)
      {
         this.imgDisplay.setImageBitmap(bitmap);
         this.setSharedBitmap(bitmap);
      }
      return view;
   }
   
   
   /**
    * Builds the identification answer as JSON and sends it over the shared ChatProtocol
    * connection. Ids and the answer are sent as strings: approve true gives "approve":"1", false
    * gives "0".
    */
   protected void respondToIdentifyRequest(Person request, boolean approve)
   {
      WebSocketConnection connection = ChatProtocol.getInstance().getConnection();
      int approveValue = approve ? 1 : 0;
      JSONObject object = new JSONObject();
      // If building the JSON throws, the exception is dropped and no message is sent.
      try
      {
         object.put("chatid", request.getChatId());
         object.put(ChatProtocol.messageTypeKey, ChatProtocol.responseIdentificationType);
         object.put("requesterid", "" + request.getRequesterId());
         object.put("requestid", "" + request.getRequestId());
         object.put("approve", "" + approveValue);
         String message = "" + object;
         Log.e("Response to identify request : ", message);
         connection.sendTextMessage(message);
      }
      catch(JSONException e)
      {
      }
   }
   
   
   /**
    * Opens ChatFragment in the main frame for the given room. The bundle holds the room id, the
    * mate when one is given, and isIdentified, which is stored as true on every call.
    */
   protected void openChat(int chatRoomId, Product mate, boolean identified)
   {
      Bundle bundle = new Bundle();
      bundle.putInt("chatRoomId", chatRoomId);
      if(mate != null)
         if(!mate.isIdentified())
            bundle.putSerializable("mateDetails", mate);
         else
            bundle.putSerializable("mateDetails", mate);
      bundle.putBoolean("isIdentified", true);
      this.homeActivity.replaceFragment(R.id.frameLayoutMain, ChatFragment.class.getName(), "chatActivity", bundle);
   }
   
   
   @Override
   public void onPause()
   {
      // Pairs with the registration in onResume. Unregistering a receiver that is not registered
      // throws IllegalArgumentException, so the two calls must stay balanced.
      this.homeActivity.unregisterReceiver(this.receiver);
      super.onPause();
   }
   
   
   @Override
   public void onResume()
   {
      // Only broadcasts carrying exactly this action string reach the receiver.
      IntentFilter filter = new IntentFilter("MESSAGE_RECIEVED");
      this.homeActivity.registerReceiver(this.receiver, filter);
      super.onResume();
   }
}
