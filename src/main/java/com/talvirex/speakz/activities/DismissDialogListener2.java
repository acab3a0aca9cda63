/*
 * Dialog button handler for LoginActivity. It hides the shared progress overlay through
 * ProgressHud, then dismisses the dialog, so neither stays on screen after the click.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.utils.ProgressHud;

class DismissDialogListener2 implements DialogInterface.OnClickListener
{
   final LoginActivity activity;
   
   
   DismissDialogListener2(LoginActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      ProgressHud.dismissHud();
      dialog.dismiss();
   }
}
