/*
 * Response parser for the block-user screen that reads the block list from the raw reply into an
 * ArticleListResult and tags it loadUserSettings/.
 */
package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.ArticleListResult;
import com.talvirex.speakz.services.JsonParser;

class LoadSettingsParser implements IResponseParser {
	final BlockUserFragment fragment;
	LoadSettingsParser (BlockUserFragment fragment)	{
		this.fragment = fragment;
	}
	 @Override
	    public TaskResult parse(String response, IProgressPublisher publisher) {
		 Log.d("Response loadSettings", response);
		 ArticleListResult result = JsonParser.parseBlockList(response);
		 // Status is set to OK here whatever the reply contained, replacing any status the parser
		 // gave.
		 result.setStatusCode(StatusCode.OK);
		 result.setTxName("loadUserSettings/");
		 return result;
	 }

}
