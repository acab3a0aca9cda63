/*
 * Forwards errors from the Facebook friend picker to PickFriendsActivity.showError, passing the
 * FacebookException unchanged.
 */
package com.talvirex.speakz.activities;

import com.facebook.FacebookException;
import com.facebook.widget.PickerFragment;

class PickFriendsErrorListener implements PickerFragment.OnErrorListener
{
   final PickFriendsActivity activity;
   
   
   PickFriendsErrorListener(PickFriendsActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public void onError(PickerFragment<?> pickerFragment, FacebookException error)
   {
      this.activity.showError(error);
   }
}
