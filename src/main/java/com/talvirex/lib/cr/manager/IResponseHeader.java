/*
 * Callback that the HttpConnection request methods invoke with every response header.
 */
package com.talvirex.lib.cr.manager;

import org.apache.http.Header;

public interface IResponseHeader {
    void responseHeaders(Header[]headers);
}
