package com.talvirex.speakz.activities;

import android.content.DialogInterface;

import com.talvirex.speakz.utils.ProgressHud;

class DismissDialogListener2 implements DialogInterface.OnClickListener
{
   final LoginActivity loginActivity;
   
   
   DismissDialogListener2(LoginActivity activity)
   {
      super();
      this.loginActivity = activity;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      ProgressHud.dismissHud();
      dialog.dismiss();
   }
}
