/*
 * Builds the result for the verify-mobile request: logs the body, stores
 * JsonParser.parseVerification's value as the result code and tags it 'verifiymobile/' with status
 * OK.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

/**
 * Response handler for verify phone action.
 */
class VerificationResponseParser implements IResponseParser {
    final CodeVerificationActivity activity;

    VerificationResponseParser(CodeVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        TaskResult results = new TaskResult();
        Log.d("Response verification ", response);
        // The code is the only field that depends on the body; status and name are the same for
        // every response.
        results.setCode(JsonParser.parseVerification(response));
        results.setTxName("verifiymobile/");
        results.setStatusCode(StatusCode.OK);
        return results;
    }
}
