/*
 * Pairs a ContentRetriever fetch with a SQLite table that keeps the last response for each request
 * id. request stores its arguments in fields. Depending on the FetchMode, it then delivers the
 * stored response synchronously through needsRefresh, starts a server fetch, or does both. The
 * fetch parsers upsert each response before delegating to the caller's parser, and visible fetches
 * report back through callBack, which substitutes the stored response on a network error. The
 * helpers and callBack read requestId, responseParser and callbackHandler from this instance, so
 * request must run first, and each call replaces the previous call's values.
 */
package com.talvirex.offline;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvirex.cache.policy.FetchMode;
import com.talvirex.lib.cr.ContentRetriever;
import com.talvirex.lib.cr.data.HttpMethod;
import com.talvirex.lib.cr.data.StatusCode;
import com.talvirex.lib.cr.data.TaskParams;
import com.talvirex.lib.cr.data.TaskResult;
import com.talvirex.lib.cr.manager.ICallbackHandler;
import com.talvirex.lib.cr.manager.IProgressDialogManager;
import com.talvirex.lib.cr.manager.IProgressPublisher;
import com.talvirex.lib.cr.manager.IResponseHeader;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.IResponseParserWithResult;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.json.JSONException;

public class OfflineCache implements ICallbackHandler {

	public HttpMethod method = HttpMethod.GET;

	public List<NameValuePair> params;

	public List<NameValuePair> headers;

	public CookieStore cookieStore;

	public IResponseHeader responseHeader;

	public IResponseParser responseParser;


	public IResponseParserWithResult parserWithResult;

	public String rawData;

	public ICallbackHandler callbackHandler;

	public String url;

	public IProgressDialogManager dialogManager;

	SQLiteDatabase database = null;

	SQLiteOpenHelper dbHelper;

	private Activity activity;

	private String requestCode = "";

	/**
	 * Key of the row in the offline table; set by request and read later by callBack and both
	 * cache parsers.
	 */
	String requestId = "";

	/**
	 * With the default BOTH, request takes the server branch.
	 */
	FetchMode cacheMode = FetchMode.BOTH;

	public void setCacheMode(FetchMode mode) {
		cacheMode = mode;
	}

	/**
	 * Each helper keeps a reference to this instance so it can reach the current request's fields
	 * when the retriever calls it.
	 */
	IResponseParser localParser = new LocalCacheParser(this);

	IResponseParser refreshParser = new RefreshCacheParser(this);

	IProgressPublisher progressPublisher = new NoopProgressPublisher(this);

	ICallbackHandler forwardingCallback = new CallbackForwarder(this);

	IProgressDialogManager noopDialog = new NoopDialogManager(this);

	public OfflineCache(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds a new helper on every call and closes the database in finally, which runs after the
	 * return value is computed. The result is the row id from SQLiteDatabase.insert, or 0 if an
	 * exception was caught.
	 */
	public long insert(String request_id, String request_response) {

		ContentValues values = new ContentValues();
		values.put("request_id", request_id);
		values.put("request_response", request_response);

		dbHelper = new OfflineDbHelper(activity);
		SQLiteDatabase database = null;

		try {
			database = dbHelper.getWritableDatabase();
			return database.insert("offline", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("This is Exceptin in Addd");
		} finally {
			closeQuietly(null, database);
		}
		return 0;
	}

	/**
	 * Updates the row for request_id and inserts one when no row changed. For example, the first
	 * response for a key updates 0 rows and inserts, and a later one updates 1 row.
	 */
	public long upsert(String request_id, String request_response) {
		ContentValues values = new ContentValues();
		values.put("request_id", request_id);
		values.put("request_response", request_response);

		dbHelper = new OfflineDbHelper(activity);

		try {
			database = dbHelper.getWritableDatabase();
			String where = "request_id = ?";
			String[] whereArgs = new String[] { request_id };
			int numRowsAffected = database.update("offline", values,
					where, whereArgs);
			if (numRowsAffected <= 0) {
				insert(request_id, request_response);
			}
			Log.d("###Cache", "updated row: " + numRowsAffected + " key: "
					+ request_id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(null, database); // All done
		}
		return 0;
	}

	/**
	 * Returns the response from the first row matching keyName, or null when there is no row or an
	 * SQLException occurs.
	 */
	public String loadCached(String keyName) {
		String[] resultColumns = new String[] { "request_id",
				"request_response" };

		String where = "request_id = ?";
		String[] whereArgs = new String[] { keyName };
		dbHelper = new OfflineDbHelper(activity);
		Cursor resultCursor = null;
		try {
			database = dbHelper.getWritableDatabase();
			resultCursor = database.query("offline",
					resultColumns, where, whereArgs, null, null, null);
			resultCursor.moveToFirst(); // Returns false if not moved
			if (resultCursor.getCount() > 0) {
				int indexColumn = resultCursor
						.getColumnIndex("request_response");
				// getString yields a String before finally closes the cursor and database, so the
				// returned value outlives them.
				return resultCursor.getString(indexColumn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(resultCursor, database); // All done
		}
		return null;
	}

	/**
	 * Overwrites the per-request fields that callbacks read later; the three fields that are not
	 * passed in are reset to null.
	 */
	public void request(String requestId, String url, HttpMethod method,
			IProgressDialogManager dialogManager,
			IResponseParser responseParser, ICallbackHandler callbackHandler,
			List<NameValuePair> params, List<NameValuePair> headers,
			String rawData) {
		this.requestId = requestId;
		this.url = url;
		this.method = method;
		this.dialogManager = dialogManager;
		this.responseParser = responseParser;
		this.callbackHandler = callbackHandler;
		this.params = params;
		this.headers = headers;
		this.rawData = rawData;
		this.parserWithResult = null;
		this.cookieStore = null;
		this.responseHeader = null;
		// Serve from the local cache first
		if (cacheMode == FetchMode.LOCAL || cacheMode == FetchMode.LOCAL_THEN_UPDATE) {

			// needsRefresh may already call the caller's handler with the stored result; in LOCAL
			// mode no network request follows.
			boolean needToRefresh = needsRefresh();

			Log.d("###Cache", "NeedToRefreshFlag: " + needToRefresh);

			// When a row was found, the refresh runs with the no-op dialog and RefreshCacheParser,
			// and its result reaches the caller through forwardingCallback as a second callback.
			if (cacheMode == FetchMode.LOCAL_THEN_UPDATE) {
				TaskParams taskParams;
				// No stored row: fetch with the caller's dialog and route the result through
				// callBack, as a server fetch does.
				if (needToRefresh) {
					taskParams = new TaskParams(url, method, dialogManager,
							localParser, this, params, headers, rawData);
				} else {
					// Refresh the cache silently in the background
					taskParams = new TaskParams(url, method, noopDialog,
							refreshParser, forwardingCallback, params,
							headers, rawData);
				}
				taskParams.setRequestCode(requestCode);
				new ContentRetriever().execute(taskParams);
			}
		} else { // Fetch from the server
			// Every other mode, including the default BOTH and INTERNET, fetches from the server;
			// localParser stores the response and callBack reports it.
			TaskParams taskParams = new TaskParams(url, method, dialogManager,
					localParser, this, params, headers, rawData);
			taskParams.setRequestCode(requestCode);
			new ContentRetriever().execute(taskParams);
		}
	}

	/**
	 * Null-tolerant close; the cursor is closed before the database it came from.
	 */
	private static void closeQuietly(Cursor c, SQLiteDatabase d) {
		if (c != null)
			c.close();
		if (d != null)
			d.close();
	}

	/**
	 * On NETWORK_ERR outside INTERNET mode, the stored response is delivered instead. A missing
	 * entry becomes "" so the parser still runs. If the parser throws JSONException, the caller
	 * gets the network error.
	 */
	@Override
	public void callBack(TaskResult result) {

		// On a network error fall back to the cached response
		if (result.getStatusCode() == StatusCode.NETWORK_ERR
				&& cacheMode != FetchMode.INTERNET) {
			String jsonStr = loadCached(this.requestId);
			if (jsonStr == null) {
				jsonStr = "";
			}
			try {
				result = this.responseParser.parse(jsonStr, progressPublisher);
				result.setRequestCode(this.requestCode);
				callbackHandler.callBack(result);
			} catch (JSONException e) {
				e.printStackTrace();
				callbackHandler.callBack(result);
			}

		} else {
			callbackHandler.callBack(result);

		}
	}

	/**
	 * Returns true only when the mode is LOCAL_THEN_UPDATE and no row exists. Otherwise it parses
	 * the stored value and, as a side effect, passes the result to the caller's handler. A
	 * JSONException is only printed, so the caller gets nothing from the cache, yet false is
	 * returned and LOCAL_THEN_UPDATE still starts the silent refresh.
	 */
	private boolean needsRefresh() {
		// get cached json.
		String cacheJson = loadCached(requestId);
		boolean needToRefresh = false;
		if (cacheJson != null || cacheMode != FetchMode.LOCAL_THEN_UPDATE) {// deliver
																			// the
																			// cached
																			// data
			TaskResult cachedResult = null;
			try {
				cachedResult = responseParser.parse(cacheJson,
						progressPublisher);
				cachedResult.setRequestCode(this.requestCode);
				callbackHandler.callBack(cachedResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else { // need to refresh as there is no data in cache
			needToRefresh = true;
		}
		return needToRefresh;
	}

}
