package com.talvirex.speakz.activities;

import android.content.Intent;
import android.view.View;

import com.talvirex.speakz.PreferenceStore;

class RegistrationOpenClickListener implements View.OnClickListener
{
    final LoginActivity activity;

    RegistrationOpenClickListener(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, RegistrationSMSActivity.class);
        String s1 = PreferenceStore.getString("nickName");
        if(s1 != null && s1.isEmpty())
        {
            String s = activity.generateNickname();
            intent.putExtra("nickname", s);
            PreferenceStore.setString("nickName", s);
        }
        activity.startActivity(intent);
    }
}
