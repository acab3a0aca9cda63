package com.talvirex.lib.cr.manager;

import com.talvirex.lib.cr.data.TaskResult;

public interface IResponseParserWithResult {
    public TaskResult parse(String jsonResponse, IProgressPublisher progress_publisher,TaskResult taskResult);
}
