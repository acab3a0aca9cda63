/*
 * Handles the action button of a row in BlockUserFragment's blocked list. It finds the row's
 * position and unblocks that user only when the network checker reports a connection; otherwise it
 * shows a no-connection toast.
 */
package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.Toast;

import com.talvirex.speakz.R;

class ItemActionClickListener implements View.OnClickListener
{
   final BlockUserFragment fragment;
   
   
   ItemActionClickListener(BlockUserFragment fragment)
   {
      super();
      this.fragment = fragment;
   }
   
   
   @Override
   public void onClick(View view)
   {
      // The button sits inside the row, so its parent is the view whose list position is looked
      // up.
      int position = this.fragment.blockedList.getPositionForView((View)view.getParent());
      if(this.fragment.networkChecker.isConnected())
         this.fragment.unblockUser(position);
      else
         Toast.makeText(this.fragment.activity, R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();
   }
}
