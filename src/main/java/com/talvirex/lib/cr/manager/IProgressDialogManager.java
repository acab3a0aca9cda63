/*
 * Receives one or more TaskProgress values at once, passed as varargs.
 */
package com.talvirex.lib.cr.manager;

import com.talvirex.lib.cr.data.TaskProgress;

public interface IProgressDialogManager {
    void updateProgress(TaskProgress... value);
}
