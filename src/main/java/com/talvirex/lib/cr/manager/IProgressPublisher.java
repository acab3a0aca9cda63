/*
 * Single-method sink that accepts one TaskProgress value at a time.
 */
package com.talvirex.lib.cr.manager;

import com.talvirex.lib.cr.data.TaskProgress;

public interface IProgressPublisher {
    public void publish(TaskProgress value) ;
}
