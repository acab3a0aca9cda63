/*
 * Parses the delete-account reply into the owning ProfileFragment's reply field and returns that
 * same object, stamped with code 101 and the deleteAccount/ transaction name.
 */
package com.talvirex.speakz;

import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.speakz.services.JsonParser;

class DeleteAccountResponseParser implements IResponseParser {
	final ProfileFragment owner;

	DeleteAccountResponseParser(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public TaskResult parse(String response, IProgressPublisher progressPublisher) {

		this.owner.reply = JsonParser.parseMessageResponse(owner.getActivity(), response);
		// The code is fixed at 101 whatever the server sent.
		this.owner.reply.setCode(101);
		this.owner.reply.setTxName("deleteAccount/");

		return owner.reply;
	}

}
