/*
 * Stand-in for xUtils 2's HttpException, which no registry here serves: a request that failed,
 * with an error status or with no answer at all.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int status, String message) {
        super(status + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
