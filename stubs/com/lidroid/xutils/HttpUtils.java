/*
 * Stand-in for xUtils 2's HttpUtils, which no registry here serves: sends a request with
 * java.net.HttpURLConnection on a worker thread and answers its callback on the main thread.
 * A status of 300 or more, or an I/O error, is a failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, where xUtils' send returns an HttpHandler that lets a caller cancel the
     * request.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread("HttpUtils") {
            @Override
            public void run() {
                try {
                    final String body = request(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private static String request(HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method.name());
                if (params != null) {
                    byte[] form = params.toFormBody().getBytes("UTF-8");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form);
                    out.close();
                }
                int status = connection.getResponseCode();
                if (status >= 300) {
                    throw new HttpException(status, connection.getResponseMessage());
                }
                return new String(readAll(connection.getInputStream()), "UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
