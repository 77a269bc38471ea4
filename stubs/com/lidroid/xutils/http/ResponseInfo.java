// Replacement for xUtils' ResponseInfo: only the members this app calls.
package com.lidroid.xutils.http;

import org.apache.http.Header;

/**
 * A parsed response: headers and the parsed body in the public field result.
 */
public class ResponseInfo<T> {

    public final T result;

    private final Header[] headers;

    public ResponseInfo(Header[] headers, T result) {
        this.headers = headers != null ? headers : new Header[0];
        this.result = result;
    }

    /**
     * First header with that name (case-insensitive), or null.
     */
    public Header getFirstHeader(String name) {
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }
}
