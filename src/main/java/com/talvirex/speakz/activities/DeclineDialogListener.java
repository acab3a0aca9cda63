/*
 * OK-button handler for the notice shown when an identification request is declined. The dialog
 * closes through AlertDialog's own button handling.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class DeclineDialogListener implements DialogInterface.OnClickListener
{
   final FullScreenImageFragment fragment;
   
   
   DeclineDialogListener(FullScreenImageFragment fragment)
   {
      super();
      this.fragment = fragment;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
   }
}
