/*
 * Passes a finished task result straight to the handler the owning cache last received in request,
 * skipping the cache's network-error fallback.
 */
package com.talvirex.offline;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.ICallbackHandler;

class CallbackForwarder implements ICallbackHandler {
	final OfflineCache owner;

	CallbackForwarder(OfflineCache c) {
		owner = c;
	}

	@Override
	public void callBack(TaskResult result) {
		Log.d("###Cache", "return callback");
		owner.callbackHandler.callBack(result);
	}
}
