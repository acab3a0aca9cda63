package com.talvirex.speakz.activities;

import android.view.View;

class ForwardClickListener implements View.OnClickListener
{
   final LoginActivity loginActivity;
   
   
   ForwardClickListener(LoginActivity activity)
   {
      super();
      this.loginActivity = activity;
   }
   
   
   @Override
   public void onClick(View view)
   {
      this.loginActivity.facebookLoginButton.performClick();
   }
}
