package com.talvirex.speakz.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Broadcast receiver that delivers a verification code to the activity.
 */
class SmsCodeReceiver extends BroadcastReceiver {
    final CodeVerificationActivity activity;

    SmsCodeReceiver(CodeVerificationActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Reads the code from the broadcast extras and sets the text field.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts without a CODE extra are ignored. The code is shown as a toast and also
        // written into the activity's entry field.
        if (bundle.containsKey("CODE")) {// Set the text of code entry field

            Toast.makeText(activity.getApplicationContext(), bundle.getString("CODE"), Toast.LENGTH_SHORT).show();
            activity.codeEditText.setText(bundle.getString("CODE"));
        }
    }
}
