/*
 * Response parser for the location-update call. It ignores the reply text and always returns a new
 * TaskResult marked OK, with "updateLocation/" as its transaction name.
 */
package com.talvirex.speakz.activities;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseParser;

class UpdateLocationParser implements IResponseParser
{
   final HomeActivity activity;
   
   
   UpdateLocationParser(HomeActivity activity)
   {
      super();
      this.activity = activity;
   }
   
   
   @Override
   public TaskResult parse(String response, IProgressPublisher publisher)
   {
      TaskResult result = new TaskResult();
      result.setStatusCode(StatusCode.OK);
      result.setTxName("updateLocation/");
      return result;
   }
}
