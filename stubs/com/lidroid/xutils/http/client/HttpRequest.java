// Replacement for xUtils' HttpRequest: only the members this app calls (the nested HttpMethod enum).
package com.lidroid.xutils.http.client;

/**
 * Holder of the HTTP method enum used by the requests (ClassBaseRequest's doPost/doGet/doHead/doPut).
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        HEAD
    }
}
