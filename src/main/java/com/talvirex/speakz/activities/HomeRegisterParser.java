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
	public TaskResult parse(final String json1, final IProgressPublisher pub)
	{
		Log.d("update Reg API", json1);
		final TaskResult result = JsonParser.parseLogin(json1);
		result.setTxName("register/");
		return result;
	}
}
