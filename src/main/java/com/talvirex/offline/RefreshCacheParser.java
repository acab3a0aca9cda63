package com.talvirex.offline;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;

import org.json.JSONException;

class RefreshCacheParser implements IResponseParser {
	final OfflineCache owner;

	RefreshCacheParser(OfflineCache c) {
		owner = c;
	}

	@Override
	public TaskResult parse(String jsonStr, IProgressPublisher progressPublisher)
			throws JSONException {

		Log.d("###Cache", "local db updatetd in bg: " + jsonStr);
		
		// requestId is read at parse time, so it is the id set by the most recent request call.
		owner.upsert(this.owner.requestId, jsonStr);

		Log.d("###Cache", "form server");

		return this.owner.responseParser.parse(jsonStr, progressPublisher);
	}
}
