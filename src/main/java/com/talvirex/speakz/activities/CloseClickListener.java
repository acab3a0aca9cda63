package com.talvirex.speakz.activities;

import android.view.View;

/**
 * Listens for clicks on the close button. Shuts down the activity.
 */
class CloseClickListener implements View.OnClickListener {
    final CodeVerificationActivity activity;

    CloseClickListener(CodeVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {// Shut down the activity
        // Closes the verification screen; no result is set before finishing.
        activity.finish();
    }
}
