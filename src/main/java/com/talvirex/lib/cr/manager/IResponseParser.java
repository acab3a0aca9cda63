/*
 * Turns a response string into a TaskResult, able to report progress through the publisher; may
 * throw JSONException.
 */
package com.talvirex.lib.cr.manager;

import com.talvirex.lib.cr.data.TaskResult;

import org.json.JSONException;

public interface IResponseParser {
    public TaskResult parse(String jsonResponse, IProgressPublisher progress_publisher) throws JSONException;
}
