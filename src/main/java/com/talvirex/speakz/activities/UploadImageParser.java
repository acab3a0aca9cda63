package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class UploadImageParser implements IResponseParser {
    final ChatFragment activity;

    UploadImageParser(ChatFragment chatFragment) {
        this.activity = chatFragment;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        TaskResult result = new TaskResult();
        Log.d("Response uploadFile", response);
        this.activity.pendingUpload = JsonParser.parseFileUrl(response);
        Log.v("Image_URL", " " + this.activity.pendingUpload);
        result.setStatusCode(StatusCode.OK);
        result.setTxName("uploadfile/");
        return result;
    }
}
