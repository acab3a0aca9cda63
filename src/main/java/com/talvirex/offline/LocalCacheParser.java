/*
 * Stores each server response under the owner's current request id, then returns what the caller's
 * parser builds from it. A visible fetch therefore refreshes the local table and produces the
 * result in one step.
 */
package com.talvirex.offline;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;

import org.json.JSONException;

class LocalCacheParser implements IResponseParser {
	final OfflineCache owner;

	LocalCacheParser(OfflineCache c) {
		owner = c;
	}

	@Override
	public TaskResult parse(String jsonStr, IProgressPublisher progressPublisher)
			throws JSONException {

		owner.upsert(this.owner.requestId, jsonStr);
		Log.d("###Cache", "form local");
		return this.owner.responseParser.parse(jsonStr, progressPublisher);
	}
}
