/*
 * Progress publisher whose publish does nothing, passed to parsers when stored data is parsed
 * locally.
 */
package com.talvirex.offline;

import com.talvirex.lib.cr.data.TaskProgress;
import com.talvirex.lib.cr.manager.IProgressPublisher;

class NoopProgressPublisher implements IProgressPublisher {
	final OfflineCache owner;

	NoopProgressPublisher(OfflineCache c) {
		owner = c;
	}

	@Override
	public void publish(TaskProgress progress) {
	}
}
