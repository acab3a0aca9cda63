package com.talvirex.speakz.activities;

import com.talvirex.speakz.SpeakZ;
import com.facebook.widget.PickerFragment;

class PickFriendsDoneListener implements PickerFragment.OnDoneButtonClickedListener
{
   final PickFriendsActivity screen;
   
   
   PickFriendsDoneListener(PickFriendsActivity activity)
   {
      super();
      this.screen = activity;
   }
   
   
   @Override
   public void onDoneButtonClicked(PickerFragment<?> pickerFragment)
   {
      ((SpeakZ)this.screen.getApplication()).setFriends(this.screen.friendPicker.getSelection());
      this.screen.setResult(-1, null);
      this.screen.finish();
   }
}
