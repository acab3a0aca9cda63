/*
 * Turns a registration response into a TaskResult through JsonParser.parseLogin, tagged
 * "register/" so the callback can tell it from other transactions. The activity reference is
 * stored but never read.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class HomeRegisterParser implements IResponseParser
{
	final HomeActivity activity;

	HomeRegisterParser(final HomeActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public TaskResult parse(final String response, final IProgressPublisher publisher)
	{
		Log.d("update Reg API", response);
		final TaskResult result = JsonParser.parseLogin(response);
		result.setTxName("register/");
		return result;
	}
}
