package com.talvirex.speakz.activities;

import android.util.Log;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.model.AccountResult;
import com.talvirex.speakz.services.JsonParser;

class ChatListParser implements IResponseParser  {

	final ChatIndexFragment fragment;
	ChatListParser(ChatIndexFragment fragment)	{
		this.fragment = fragment;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher publisher) {
		// The result is stored on the owner as well as returned, so the owner can read it later.
		// Status is parseChatList's: a failed or unreadable answer (offline with nothing cached:
		// "") has no chat list, and ChatIndexFragment.callBack reads one only from an OK result.
		this.fragment.chatListResponse = new AccountResult();
		Log.d("Response chat list", response);
		this.fragment.chatListResponse = JsonParser.parseChatList(response, this.fragment.activity);
		this.fragment.chatListResponse.setTxName("loadchatList/");
		return this.fragment.chatListResponse;
	}

}
