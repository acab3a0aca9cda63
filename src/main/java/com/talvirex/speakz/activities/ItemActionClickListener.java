package com.talvirex.speakz.activities;

import android.view.View;
import android.widget.Toast;

import com.talvirex.speakz.R;

class ItemActionClickListener implements View.OnClickListener
{
   final BlockUserFragment owner;
   
   
   ItemActionClickListener(BlockUserFragment fragment)
   {
      super();
      this.owner = fragment;
   }
   
   
   @Override
   public void onClick(View view)
   {
      int position = this.owner.blockedList.getPositionForView((View)view.getParent());
      if(this.owner.networkUtils.isConnected())
         this.owner.unblockUser(position);
      else
         Toast.makeText(this.owner.activity, R.string.error_no_internet_connection, 0).show();
   }
}
