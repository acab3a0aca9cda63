package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.util.List;

/**
 * The chat list answer (chat/loadchatList): the recent chat and the listed chats.
 */
public class AccountResult extends TaskResult {

	private UserAccount account;
	private List<UserAccount> accounts;

	public UserAccount getAccount() {
		return account;
	}

	public void setAccount(UserAccount account) {
		this.account = account;
	}

	public List<UserAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<UserAccount> accounts) {
		this.accounts = accounts;
	}
}
