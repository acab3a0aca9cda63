/*
 * Forwards a tap on a view to LoginActivity's Facebook login button, so that view starts the same
 * login flow as the button.
 */
package com.talvirex.speakz.activities;

import android.view.View;

class ForwardClickListener implements View.OnClickListener
{
   final LoginActivity activity;
   
   
   ForwardClickListener(LoginActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public void onClick(View view)
   {
      this.activity.facebookLoginButton.performClick();
   }
}
