package com.talvirex.speakz.activities;

import android.content.Intent;
import android.view.View;

import com.talvirex.speakz.PreferenceStore;

class RegistrationOpenClickListener implements View.OnClickListener
{
    final LoginActivity loginActivity;

    RegistrationOpenClickListener(LoginActivity activity)
    {
        loginActivity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(loginActivity, RegistrationSMSActivity.class);
        String s1 = PreferenceStore.getString("nickName");
        if(s1 != null && s1.isEmpty())
        {
            String s = loginActivity.generateNickname();
            intent.putExtra("nickname", s);
            PreferenceStore.setString("nickName", s);
        }
        loginActivity.startActivity(intent);
    }
}
