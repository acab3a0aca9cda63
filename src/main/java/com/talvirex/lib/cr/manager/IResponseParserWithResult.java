/*
 * Parses a response string with an existing TaskResult and a progress publisher, returning a
 * TaskResult or throwing JSONException.
 */
package com.talvirex.lib.cr.manager;

import com.talvirex.lib.cr.data.TaskResult;

import org.json.JSONException;

public interface IResponseParserWithResult {
    public TaskResult parse(String jsonResponse, IProgressPublisher progress_publisher,TaskResult taskResult) throws JSONException;
}
