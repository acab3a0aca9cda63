/*
 * Builds the result for the resend-SMS request without reading the body: it logs the response and
 * reports OK under the name 'resendverificationsms/'.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;

/**
 * Response handler for code resend action.
 */
class ResendVerificationParser implements IResponseParser {
    final CodeVerificationActivity activity;

    ResendVerificationParser(CodeVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        TaskResult results = new TaskResult();
        Log.d("Response resend ", response);
        results.setTxName("resendverificationsms/");
        // The status is OK whatever the body contains; only the transaction name tells this result
        // apart.
        results.setStatusCode(StatusCode.OK);
        return results;
    }
}
