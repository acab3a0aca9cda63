/*
 * Runnable that dismisses the progress HUD when it is still showing, and otherwise does nothing.
 */
package com.talvirex.speakz.activities;

import com.talvirex.speakz.utils.ProgressHud;

class SessionCheckTask implements Runnable {
	final ChatIndexFragment fragment ;
	SessionCheckTask (ChatIndexFragment fragment) {
		this.fragment = fragment ;
	}
	public void run() {
		if (ProgressHud.isHudShowing()) {
			ProgressHud.dismissHud();
		}
	}
}
