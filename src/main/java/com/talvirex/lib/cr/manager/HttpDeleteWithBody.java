/*
 * Lets a DELETE request carry a body: the Apache base class accepts an entity, and getMethod
 * reports DELETE as the verb sent.
 */
package com.talvirex.lib.cr.manager;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/** An HTTP DELETE that carries an entity, as HttpConnection.deleteWithBodyRequest sends it. */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

	public static final String METHOD_NAME = "DELETE";

	public HttpDeleteWithBody(String uri) {
		super();
		// URI.create throws IllegalArgumentException on a malformed string, so callers must pass a
		// valid URI.
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
