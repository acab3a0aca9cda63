/*
 * Carries one progress step, a text label and a step counter, from the background request to the
 * progress manager.
 */
package com.talvirex.lib.cr.data;

public class TaskProgress {

	public String message;
	public int counter;
	
	public TaskProgress() {
	}
	
	public TaskProgress(String message, int counter) {
		super();
		this.message = message;
		this.counter = counter;
	}
}
