/*
 * Extends TaskResult with one integer, zero until setCount stores the server's value.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

/**
 * An answer holding one number (user/changeSetting).
 */
public class CountResult extends TaskResult {

	private int count;

	public void setCount(int count) {
		this.count = count;
	}
}
