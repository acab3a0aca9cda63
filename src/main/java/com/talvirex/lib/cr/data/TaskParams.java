/*
 * Bundles everything ContentRetriever needs for one request: URL, HTTP method, form and header
 * pairs, raw body, cookies, response parsers, progress manager, callback and a request code. The
 * constructors form a chain in which each adds one more setting and leaves the rest null, with GET
 * as the default method. encryptURL rewrites the URL in place by AES-encrypting, Base64-encoding
 * and URL-encoding its query value. It has to be called before the params are handed to the task,
 * because the task reads url directly.
 */
package com.talvirex.lib.cr.data;

import android.util.Base64;
import android.util.Log;

import com.talvirex.lib.cr.manager.ICallbackHandler;
import com.talvirex.lib.cr.manager.IProgressDialogManager;
import com.talvirex.lib.cr.manager.IResponseHeader;
import com.talvirex.lib.cr.manager.IResponseParser;
import com.talvirex.lib.cr.manager.IResponseParserWithResult;

import java.net.URLEncoder;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;

public class TaskParams {

    public String url;
    /**
     * GET unless a constructor or the caller assigns another method.
     */
    public HttpMethod method = HttpMethod.GET;
    public IProgressDialogManager pdManager = null;
    /**
     * ContentRetriever runs this on success in preference to responseParserWithResult when both
     * are set.
     */
    public IResponseParser responseParser = null;
    public ICallbackHandler callBack = null;
    /**
     * Form fields, sent only for POST and PUT; GET and DELETE ignore them.
     */
    public List<NameValuePair> nameValuePairs = null;
    public List<NameValuePair> headerValuePair = null;
    /**
     * Request body, sent only for POST and PUT.
     */
    public String rawData = null;
    public IResponseParserWithResult responseParserWithResult = null;
    public CookieStore cookieStore = null;
    public IResponseHeader responseHeaderListener = null;
    /**
     * Private and changed only through setRequestCode; no constructor takes it, so it is null
     * until set.
     */
    private String requestCode = null;
    /**
     * Used only by encryptURL. Its UTF-8 bytes become the AES key, so its byte length must be a
     * length AES accepts: 16, 24 or 32.
     */
    private final String encryptionKey = "PLACEHOLDER_KEY0";
    /**
     * default constructor
     */
    public TaskParams() {
    }

    /**
     * Leaves the raw body, cookie store, result-aware parser and header listener null.
     */
    public TaskParams(String url, HttpMethod method,
                      IProgressDialogManager pdManager, IResponseParser responseParser,
                      ICallbackHandler callBack, List<NameValuePair> nameValuePairs,
                      List<NameValuePair> headerValuePair) {
        super();
        this.url = url;
        this.method = method;
        this.pdManager = pdManager;
        this.responseParser = responseParser;
        this.callBack = callBack;
        this.nameValuePairs = nameValuePairs;
        this.headerValuePair = headerValuePair;
        this.rawData = null;
        this.cookieStore = null;
	this.responseParserWithResult = null;
	this.responseHeaderListener = null;
    }

    /**
     * Adds a raw body; the cookie store, result-aware parser and header listener stay null.
     */
    public TaskParams(String url, HttpMethod method,
            IProgressDialogManager pdManager, IResponseParser responseParser,
            ICallbackHandler callBack, List<NameValuePair> nameValuePairs,
            List<NameValuePair> headerValuePair, String rawData) {
        super();
        this.url = url;
        this.method = method;
        this.pdManager = pdManager;
        this.responseParser = responseParser;
        this.callBack = callBack;
        this.nameValuePairs = nameValuePairs;
        this.headerValuePair = headerValuePair;
        this.rawData = rawData;
        this.responseParserWithResult = null;
        this.cookieStore = null;
	this.responseHeaderListener = null;
    }

    /**
     * Adds the result-aware parser, which ContentRetriever uses only when responseParser is null.
     */
    public TaskParams(String url, HttpMethod method,
            IProgressDialogManager pdManager, IResponseParser responseParser,
            ICallbackHandler callBack, List<NameValuePair> nameValuePairs,
            List<NameValuePair> headerValuePair, String rawData, IResponseParserWithResult responseParserWithResult) {
		super();
		this.url = url;
		this.method = method;
		this.pdManager = pdManager;
		this.responseParser = responseParser;
		this.callBack = callBack;
		this.nameValuePairs = nameValuePairs;
		this.headerValuePair = headerValuePair;
		this.rawData = rawData;
		this.responseParserWithResult = responseParserWithResult;
		this.cookieStore = null;
		this.responseHeaderListener = null;
		}
    
    
	/**
	 * Adds a cookie store, which is passed to every HttpConnection call.
	 */
	public TaskParams(String url, HttpMethod method,
	            IProgressDialogManager pdManager, IResponseParser responseParser,
	            ICallbackHandler callBack, List<NameValuePair> nameValuePairs,
	            List<NameValuePair> headerValuePair, String rawData, IResponseParserWithResult responseParserWithResult, CookieStore cookieStore) {
		super();
		this.url = url;
		this.method = method;
		this.pdManager = pdManager;
		this.responseParser = responseParser;
		this.callBack = callBack;
		this.nameValuePairs = nameValuePairs;
		this.headerValuePair = headerValuePair;
		this.rawData = rawData;
		this.responseParserWithResult = responseParserWithResult;
		this.cookieStore = cookieStore;
		this.responseHeaderListener = null;
	}
	
	/**
	 * Sets every public field, including the listener that receives response headers.
	 */
	public TaskParams(String url, HttpMethod method,
	            IProgressDialogManager pdManager, IResponseParser responseParser,
	            ICallbackHandler callBack, List<NameValuePair> nameValuePairs,
	            List<NameValuePair> headerValuePair, String rawData, IResponseParserWithResult responseParserWithResult, CookieStore cookieStore, IResponseHeader responseHeaderListener) {
		super();
		this.url = url;
		this.method = method;
		this.pdManager = pdManager;
		this.responseParser = responseParser;
		this.callBack = callBack;
		this.nameValuePairs = nameValuePairs;
		this.headerValuePair = headerValuePair;
		this.rawData = rawData;
		this.responseParserWithResult = responseParserWithResult;
		this.cookieStore = cookieStore;
		this.responseHeaderListener = responseHeaderListener;
	}
    
    public String getRequestCode() {
		return requestCode;
	}

    public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}
    
    /**
     * Splits the URL at "=" and keeps the text before it, replacing the value after it with its
     * encrypted form. For example, "…?id=42" becomes "…?id=" plus the URL-encoded Base64
     * ciphertext of "42". With no "=" there is no parts[1], and the resulting exception is caught,
     * leaving the URL unchanged; an empty value is also left alone.
     */
    public void encryptURL() {
		try {
			String[] parts = this.url.split("=");
			// we are getting value part only to encrypt and encode
			
			if (!parts[1].isEmpty()) {
				String encryptedValue = encryptData(parts[1], encryptionKey);
				Log.d("encryption url ", parts[1]);
				// URL encoding turns the '+', '/' and '=' characters of Base64 text, and its line
				// breaks, into percent escapes.
				this.url = parts[0] + "=" + URLEncoder.encode(encryptedValue, "utf-8");
				Log.d("encryption url ", parts[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Encrypts with the Cipher registered under plain "AES", so the provider's default mode and
     * padding apply, and returns the bytes as Base64 text. Any failure, such as a key of an
     * unsupported length, is printed and yields null.
     */
    public String encryptData(String data, String keyString) {
		try {
			byte[] key = keyString.getBytes("UTF-8");
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
