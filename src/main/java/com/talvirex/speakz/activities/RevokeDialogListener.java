package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class RevokeDialogListener implements DialogInterface.OnClickListener
{
   final FullScreenImageFragment fragment;
   
   
   RevokeDialogListener(FullScreenImageFragment owner)
   {
      super();
      this.fragment = owner;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
   }
}
