/*
 * Runs one HTTP request off the UI thread as an Android AsyncTask and delivers a TaskResult to the
 * caller's callback. doInBackground takes the first TaskParams, dispatches on its method to
 * HttpConnection, maps every caught exception to NETWORK_ERR, and on success hands the response
 * text to whichever parser is set. Progress steps go through publishProgress and on to the
 * optional progress-dialog manager, and onPostExecute stamps the request code before invoking the
 * callback. The params and requestCode fields are set in the background step and then read by the
 * later UI-thread callbacks.
 */
package com.talvirex.lib.cr;

import android.os.AsyncTask;

import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskParams;
import com.talvirex.lib.cr.data.TaskProgress;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.HttpConnection;
import com.talvirex.lib.cr.manager.IProgressPublisher;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ContentRetriever extends 
		AsyncTask<TaskParams, TaskProgress, TaskResult> implements
		IProgressPublisher {

	/**
	 * Created on first use inside doInBackground, so constructing the task does no network work.
	 */
	private HttpConnection connection = null;
	/**
	 * Kept so onProgressUpdate and onPostExecute, which receive no params, can reach the progress
	 * manager and callback; it is assigned before the first publishProgress call.
	 */
	private TaskParams params = null;
	/**
	 * Copied from the params so it can be applied again to whichever TaskResult is finally
	 * returned, including one a parser builds.
	 */
	private String requestCode;

	public ContentRetriever() {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected TaskResult doInBackground(TaskParams... requestParams) {
		// Starts pessimistic: version 0 and APP_ERROR stay in place when no params are given or
		// the method matches no case, so only a call that returns normally turns the status to OK.
		TaskResult result = new TaskResult();
		TaskProgress progress; 
		result.setVersion(0);
		result.setStatusCode(StatusCode.APP_ERROR);
		if (requestParams != null && requestParams.length > 0) {
			progress = new TaskProgress("Started", 100);
			// Stays empty when the request throws; it is read only by the parsers, and they run
			// only on OK.
			String responseString = "";
			// Only the first argument is used; any further TaskParams passed to execute are
			// ignored.
			params = requestParams[0]; 
			requestCode = params.getRequestCode();
			// start connection
			if (connection == null) {
				// The "Started" step (counter 100) is published only on the branch that creates
				// the connection here.
				publishProgress(progress);
				connection = new HttpConnection();
			}
			publishProgress(new TaskProgress("Connection opened", 200));
			// POST and PUT also send the form pairs and raw body, while GET and DELETE send only
			// the headers, cookie store and header listener.
			switch (params.method) {
			case GET:
				// In every case the catch blocks are identical: NETWORK_ERR, the exception message
				// and the request code. OK is set only after the call returns without throwing.
				try {
					responseString = connection.getRequest(params.url,
							params.headerValuePair, params.cookieStore,params.responseHeaderListener);
					result.setStatusCode(StatusCode.OK);
				} catch (UnknownHostException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (ClientProtocolException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IllegalStateException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IOException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (NullPointerException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (TimeoutException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				}
				break;
			case DELETE:
				try {
					responseString = connection.deleteRequest(params.url,
							params.headerValuePair, params.cookieStore,params.responseHeaderListener );
					result.setStatusCode(StatusCode.OK);
				} catch (UnknownHostException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (ClientProtocolException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IllegalStateException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IOException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (NullPointerException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (TimeoutException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				}
				break;
			case POST:
				try {
					responseString = connection.postRequest(params.url,
							params.nameValuePairs,params.headerValuePair, params.rawData, params.cookieStore, params.responseHeaderListener);
					result.setStatusCode(StatusCode.OK);
				} catch (UnknownHostException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (ClientProtocolException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IllegalStateException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IOException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (NullPointerException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (TimeoutException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				}
				break;
			case PUT:
				try {
					responseString = connection.putRequest(params.url,
							params.nameValuePairs, params.headerValuePair, params.rawData, params.cookieStore, params.responseHeaderListener);
					result.setStatusCode(StatusCode.OK);
				} catch (UnknownHostException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (ClientProtocolException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IllegalStateException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (IOException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (NullPointerException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				} catch (TimeoutException e) {
					result.setStatusCode(StatusCode.NETWORK_ERR);
					result.setStatusMessage(e.getMessage());
					result.setRequestCode(requestCode);
				}
				break;
			// Reached when the method has no case here; the status keeps its initial APP_ERROR and
			// gets this message.
			default:
				result.setStatusMessage("Http Method is not set!");
				break;
			}
			publishProgress(new TaskProgress("Got response", 300));
			// Parsing runs only on success, and responseParser wins when both parsers are set.
			// With neither set, the result stays OK but carries no response text.
			if ((result.getStatusCode() == StatusCode.OK) && (params.responseParser != null)) {
				try {
					// This is set before parsing even though the parser returns its own object,
					// and onPostExecute sets the code again on the final result.
					result.setRequestCode(requestCode);
					// The parser gets this task so it can publish progress, and its return value
					// replaces the result object entirely.
					result = params.responseParser.parse(responseString,this);
					// A parser that sets no status is reported as APP_ERROR rather than passing a
					// null status on to the callback.
					if (result.getStatusCode() == null) {
						result.setStatusCode(StatusCode.APP_ERROR);
						result.setStatusMessage("Status code is not set in Parser");
					}
				} catch (JSONException e) {
					// The assignment above never happened on a JSON failure, so the pre-parse
					// result is moved from OK to SYS_ERROR.
					result.setStatusCode(StatusCode.SYS_ERROR);
					result.setStatusMessage("No Server Response");
				}
			}
			// add an additional parsing for results
			else if  (result.getStatusCode() == StatusCode.OK && (params.responseParserWithResult != null)) {
				try {
					result.setRequestCode(requestCode);
					// This variant receives the current result, which already holds the request
					// code, so it can fill in that object instead of building a new one.
					result = params.responseParserWithResult.parse(responseString, this, result);
					if (result.getStatusCode() == null) {
						result.setStatusCode(StatusCode.APP_ERROR);
						result.setStatusMessage("Status code is not set in Parser");
					}
				}catch (JSONException e) {
					e.printStackTrace();
					result.setStatusCode(StatusCode.SYS_ERROR);
					result.setStatusMessage("No Server Response");
				}
			}
			// Last step, counter 400; the counters rise by 100 per stage from 100.
			publishProgress(new TaskProgress("Response parsed", 400));
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(TaskProgress... progress) {
		super.onProgressUpdate(progress);
		// Runs on the UI thread; the progress manager is optional and receives the whole batch of
		// published steps.
		if (params.pdManager != null)
			params.pdManager.updateProgress(progress);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		// Applied again here because a TaskResult built by a parser starts with the default
		// request code.
		result.setRequestCode(requestCode);
		// Unlike pdManager, callBack is used without a null check, so every TaskParams run through
		// this task needs one.
		params.callBack.callBack(result);
	}

	@Override
	public void publish(TaskProgress progress) {
		publishProgress(progress);
	}
}
