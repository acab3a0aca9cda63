/*
 * Response parser for the file upload request: it logs the reply, stores the file URL that
 * JsonParser.parseFileUrl extracts in ChatFragment.pendingUpload and returns an OK result tagged
 * uploadfile/.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class UploadImageParser implements IResponseParser {
    final ChatFragment fragment;

    UploadImageParser(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        TaskResult result = new TaskResult();
        Log.d("Response uploadFile", response);
        this.fragment.pendingUpload = JsonParser.parseFileUrl(response);
        Log.v("Image_URL", " " + this.fragment.pendingUpload);
        // OK is reported whatever the reply held, so callers have to check pendingUpload to know
        // whether a URL came back.
        result.setStatusCode(StatusCode.OK);
        result.setTxName("uploadfile/");
        return result;
    }
}
