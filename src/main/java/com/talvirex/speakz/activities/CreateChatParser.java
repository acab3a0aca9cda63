/*
 * Response parser for the create-chat request: it logs the raw reply, stores the id
 * JsonParser.parseResultCode extracts in ChatFragment.chatRoomId and returns an OK result tagged
 * createChat/.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class CreateChatParser implements IResponseParser {
    final ChatFragment fragment;

    CreateChatParser(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        TaskResult result = new TaskResult();
        Log.d("Response createChat", response);
        this.fragment.chatRoomId = JsonParser.parseResultCode(response);
        // The status is OK whatever the reply held; the outcome shows only through chatRoomId,
        // which the reload menu item tests against -1.
        result.setStatusCode(StatusCode.OK);
        result.setTxName("createChat/");
        return result;
    }
}
