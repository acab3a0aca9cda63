package com.talvirex.speakz.activities;

import com.facebook.FacebookException;
import com.facebook.widget.PickerFragment;

class PickFriendsErrorListener implements PickerFragment.OnErrorListener
{
   final PickFriendsActivity screen;
   
   
   PickFriendsErrorListener(PickFriendsActivity activity)
   {
      super();
      this.screen = activity;
   }
   
   
   @Override
   public void onError(PickerFragment<?> pickerFragment, FacebookException error)
   {
      this.screen.showError(error);
   }
}
