/*
 * OK-button handler for the revoked-identification notice. The dialog closes through AlertDialog's
 * own button handling.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;

class RevokeDialogListener implements DialogInterface.OnClickListener
{
   final FullScreenImageFragment fragment;
   
   
   RevokeDialogListener(FullScreenImageFragment fragment)
   {
      super();
      this.fragment = fragment;
   }
   
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
   }
}
