/*
 * Runs when the user finishes in the Facebook friend picker. It stores the selection on the SpeakZ
 * application object, sets RESULT_OK with no data intent, and closes the activity.
 */
package com.talvirex.speakz.activities;

import android.app.Activity;

import com.talvirex.speakz.SpeakZ;
import com.facebook.widget.PickerFragment;

class PickFriendsDoneListener implements PickerFragment.OnDoneButtonClickedListener
{
   final PickFriendsActivity activity;
   
   
   PickFriendsDoneListener(PickFriendsActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public void onDoneButtonClicked(PickerFragment<?> pickerFragment)
   {
      ((SpeakZ)this.activity.getApplication()).setFriends(this.activity.friendPicker.getSelection());
      this.activity.setResult(Activity.RESULT_OK, null);
      this.activity.finish();
   }
}
