/*
 * Converts the filterContactList reply body into a BatchResult through JsonParser.parseChatData
 * and tags it so ContactListFragment.callBack recognizes it.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.BatchResult;
import com.talvirex.speakz.services.JsonParser;

/**
 * Response receiver from server for contact filtering action.
 */
class FilterContactsParser implements IResponseParser {
    final ContactListFragment fragment;

    FilterContactsParser(ContactListFragment contactListFragment) {
        this.fragment = contactListFragment;
    }

    @Override
    public TaskResult parse(String response, IProgressPublisher publisher) {
        Log.d("Req.server respo", "Response: " + response);
        BatchResult results = JsonParser.parseChatData(response);
        // This name must match the transaction name given to OfflineCache.request, because
        // callBack ignores OK results with any other name.
        results.setTxName("filterContactList/");
        return results;
    }
}
