/*
 * Negative-button handler for the no-connection alert built in GcmRegistrationTask. Cancelling the
 * dialog also fires any cancel listener the dialog has.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
   final GcmRegistrationTask task;
   
   
   DialogCancelListener(GcmRegistrationTask registrationTask)
   {
      super();
      this.task = registrationTask;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      dialog.cancel();
   }
}
