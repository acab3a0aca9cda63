/*
 * Extends TaskResult with the list of offered chats and a current one.
 */
package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

import java.util.ArrayList;

/**
 * A list of chats with their mates (chat/findMate, filterContactList, filterfbfriends, getNearBy) and the
 * one picked from it.
 */
public class BatchResult extends TaskResult {

	private ArrayList<Batch> batches;
	/**
	 * Nothing here makes currentBatch an element of batches or clears it when the list is
	 * replaced; callers keep the two in step.
	 */
	private Batch currentBatch;

	public ArrayList<Batch> getBatches() {
		return batches;
	}

	public void setBatches(ArrayList<Batch> batches) {
		this.batches = batches;
	}

	public Batch getCurrentBatch() {
		return currentBatch;
	}

	public void setCurrentBatch(Batch currentBatch) {
		this.currentBatch = currentBatch;
	}
}
