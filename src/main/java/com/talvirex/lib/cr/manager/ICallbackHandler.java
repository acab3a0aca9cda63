/*
 * Callback that receives one finished TaskResult through callBack.
 */
package com.talvirex.lib.cr.manager;

import com.talvirex.lib.cr.data.TaskResult;

public interface ICallbackHandler {
    public void callBack(TaskResult result);
}
