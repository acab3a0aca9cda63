package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.utils.AesCipher;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateProfileResponseParser implements IResponseParser {

    final ProfileSelectionFragment owner;

    UpdateProfileResponseParser(ProfileSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public TaskResult parse(String source, IProgressPublisher publisher) throws JSONException {
        TaskResult taskResult = new TaskResult();

        Log.d("Response update profile", source);
        JSONObject object;

        try {
            source = AesCipher.decrypt(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        object = new JSONObject(source);

        try
        {
            if (object.has("status"))
            {

                if (object.getString("status").equalsIgnoreCase("success"))
                    taskResult.setStatusCode(StatusCode.OK);
                else if (object.getString("status").equalsIgnoreCase("failed")) {
                    taskResult.setStatusMessage(object.getString("message"));
                    taskResult.setStatusCode(StatusCode.APP_ERROR);
                }
            }
        } catch (Exception e) {
            taskResult.setStatusCode(StatusCode.APP_ERROR);
        }

        taskResult.setTxName("changeNicknameIcon/");

        return taskResult;
    }
}
