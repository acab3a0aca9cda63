package com.talvirex.speakz.activities;

import com.talvirex.speakz.utils.ProgressHud;

class SessionCheckTask implements Runnable {
	final ChatIndexFragment owner ;
	SessionCheckTask (ChatIndexFragment owner) {
		this.owner = owner ;
	}
	public void run() {
		// Dismisses the progress HUD only if it is still showing when this runs.
		if (ProgressHud.isHudShowing()) {
			ProgressHud.dismissHud();
		}
	}
}
