package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DeclineDialogListener implements DialogInterface.OnClickListener
{
   final FullScreenImageFragment fragment;
   
   
   DeclineDialogListener(FullScreenImageFragment owner)
   {
      super();
      this.fragment = owner;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
   }
}
