/*
 * Lists the four HTTP verbs that ContentRetriever's request switch dispatches on.
 */
package com.talvirex.lib.cr.data;

public enum HttpMethod {
	
	GET,
	POST,
	DELETE, 
	PUT;

}
