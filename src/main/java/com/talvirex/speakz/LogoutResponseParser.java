package com.talvirex.speakz;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class LogoutResponseParser implements IResponseParser {
	final ProfileFragment owner;

	LogoutResponseParser(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher progressPublisher) {

		// Stores the parsed reply in the fragment's reply field and returns that same object,
		// tagged with the logout transaction name.
		this.owner.reply = JsonParser.parseMessageResponse(owner.getActivity(), response);
		this.owner.reply.setTxName("logout/");

		return owner.reply;
	}
}
