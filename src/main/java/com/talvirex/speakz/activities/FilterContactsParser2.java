/*
 * Parses the reply to the contact filter POST: JsonParser turns the JSON into a BatchResult, and
 * it is tagged "filterContactList/", the name SearchFragment.callBack matches case-insensitively
 * before caching the returned contacts as mates.
 */
package com.talvirex.speakz.activities;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;

class FilterContactsParser2 implements IResponseParser {
    final SearchFragment fragment;

    FilterContactsParser2(SearchFragment searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        BatchResult result = JsonParser.parseChatData(response);
        result.setTxName("filterContactList/");
        return result;
    }

}
