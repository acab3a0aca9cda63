package com.talvirex.speakz.activities;

import android.view.View;

/**
 * Click handler that asks the activity to send the verification code again.
 */
class ResendClickListener implements View.OnClickListener {
    final CodeVerificationActivity activity;

    ResendClickListener(CodeVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resendCode();
    }
}
