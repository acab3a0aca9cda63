/*
 * Registers the device for Google Cloud Messaging in the background and stores the registration
 * id. doInBackground runs registerDevice off the main thread; it creates the GoogleCloudMessaging
 * instance on LoginActivity when needed and writes the id to the activity. onPostExecute then
 * copies that id into SharedStrings and AppConfig on the main thread. A failed registration is
 * retried once, and a host-lookup failure on the retry shows a connection alert.
 */
package com.talvirex.speakz.activities;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.utils.SharedStrings;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class GcmRegistrationTask extends AsyncTask
{
   final LoginActivity activity;
   
   
   GcmRegistrationTask(LoginActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   /**
    * Returns a status text: the registration id on success, otherwise the first failure's message.
    * saveRegistrationId reads the id from the activity, not from this text.
    */
   protected String registerDevice(Void... vs)
   {
      String msg;
      try
      {
         if(this.activity.gcmRegistrar == null)
         {
            this.activity.gcmRegistrar = GoogleCloudMessaging.getInstance(this.activity);
         }
         this.activity.registrationId = this.activity.gcmRegistrar.register("YOUR_GCM_SENDER_ID");
         msg = "Device registered, registration ID=" + this.activity.registrationId;
      }
      catch(IOException e)
      {
         msg = "Error :" + e.getMessage();
         try
         {
            // one retry after a failed registration
            this.activity.registrationId = this.activity.gcmRegistrar.register("YOUR_GCM_SENDER_ID");
         }
         catch(Exception e1)
         {
            // Only a retry failure whose message mentions UnknownHostException raises the alert;
            // every failure is printed.
            if(e1.getMessage() != null && e1.getMessage().contains("UnknownHostException"))
            {
               final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
               builder.setMessage("Please check internet connection.").setCancelable(false)
                     .setNegativeButton("Ok", new DialogCancelListener(this));
               // this runs in doInBackground: the dialog is made and shown on the main thread
               this.activity.runOnUiThread(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     builder.create().show();
                  }
               });
            }
            e1.printStackTrace();
         }
      }
      return msg;
   }
   
   
   protected void saveRegistrationId(String message)
   {
      SharedStrings.registrationId = this.activity.registrationId;
      AppConfig config = AppConfig.getInstance();
      // When AppConfig.getInstance returns null, only SharedStrings receives the id.
      if(config != null)
      {
         config.setRegistrationId(this.activity.registrationId);
      }
   }
   
   
   @Override
   protected Object doInBackground(Object[] params)
   {
      return this.registerDevice();
   }
   
   
   @Override
   protected void onPostExecute(Object result)
   {
      this.saveRegistrationId((String)result);
   }
}
