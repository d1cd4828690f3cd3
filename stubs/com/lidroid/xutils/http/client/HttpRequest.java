/*
 * Stand-in for xUtils 2's HttpRequest, which no registry here serves: only the method names that
 * this app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
