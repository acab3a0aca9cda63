/*
 * Progress dialog manager that ignores every update, so a background cache refresh shows no
 * dialog.
 */
package com.talvirex.offline;

import com.talvirex.lib.cr.data.TaskProgress;
import com.talvirex.lib.cr.manager.IProgressDialogManager;

class NoopDialogManager implements IProgressDialogManager {
	final OfflineCache owner;

	NoopDialogManager(OfflineCache c) {
		owner = c;
	}

	@Override
	public void updateProgress(TaskProgress... values) {
	}
}
