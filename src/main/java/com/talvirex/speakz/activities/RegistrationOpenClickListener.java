/*
 * Opens RegistrationSMSActivity when clicked, attaching a generated nickname when one is needed.
 */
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
        String savedNickname = PreferenceStore.getString("nickName");
        // A nickname is generated and saved only when the stored value exists but is empty. If it
        // is null or already set, the intent carries no nickname extra.
        if(savedNickname != null && savedNickname.isEmpty())
        {
            String nickname = activity.generateNickname();
            intent.putExtra("nickname", nickname);
            PreferenceStore.setString("nickName", nickname);
        }
        activity.startActivity(intent);
    }
}
