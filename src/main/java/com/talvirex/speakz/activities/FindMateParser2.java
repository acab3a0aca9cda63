/*
 * Parses the reply to a nickname search: the raw JSON is logged, turned into a BatchResult by
 * JsonParser and tagged "findMate/", the name SearchFragment.callBack checks before showing the
 * batches as the new result list.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;

class FindMateParser2 implements IResponseParser {
    final SearchFragment fragment;

    FindMateParser2(SearchFragment searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        Log.d("FindMate result ", response);
        BatchResult result = JsonParser.parseChatData(response);
        result.setTxName("findMate/");
        return result;
    }

}
