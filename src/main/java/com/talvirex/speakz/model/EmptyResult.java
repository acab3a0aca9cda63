package com.talvirex.speakz.model;

import com.talvirex.lib.cr.data.TaskResult;

/**
 * An answer holding only its status.
 */
public class EmptyResult extends TaskResult {

}
