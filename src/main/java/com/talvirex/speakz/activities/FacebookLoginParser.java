/*
 * Parses the login response body with JsonParser.parseLogin and tags the result "fblogin/", so a
 * callback can recognise it. The result is typed as ProductResult, so parseLogin must return that
 * type or a subtype.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.ProductResult;
import com.talvirex.speakz.services.JsonParser;

class FacebookLoginParser implements IResponseParser {
	
	final HomeActivity activity;
	
	FacebookLoginParser(final HomeActivity activity) {
        super();
        this.activity = activity;
    }
	
	@Override
	public TaskResult parse(final String response, final IProgressPublisher publisher) {
		Log.d("Login Result", response);
		final ProductResult result = JsonParser.parseLogin(response);
		result.setTxName("fblogin/");
		return result;
	}
}
