/*
 * Stand-in for xUtils 2's BitmapUtils, which no registry here serves: downloads an image with
 * java.net.HttpURLConnection off the main thread, decodes it within the config's BitmapSize and
 * answers the callback on the main thread. It keeps no cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int readTimeout;
    private int connectTimeout;

    /**
     * The context is ignored; the xUtils BitmapUtils uses it to place its disk cache.
     */
    public BitmapUtils(Context context) {
    }

    public void configDefaultReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        callBack.onPreLoad(container, uri, config);
        if (container instanceof ImageView && config.getLoadingDrawable() != null) {
            ((ImageView) container).setImageDrawable(config.getLoadingDrawable());
        }
        new Thread("BitmapUtils") {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, config.getBitmapMaxSize());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                        } else {
                            // Passes a null drawable, where xUtils passes the config's load-failed
                            // drawable.
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        }.start();
    }

    private Bitmap load(String uri, BitmapSize maxSize) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            try {
                if (connection.getResponseCode() >= 300) {
                    return null;
                }
                byte[] data = HttpUtils.readAll(connection.getInputStream());
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (maxSize != null) {
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    int sampleSize = 1;
                    while (opts.outWidth / sampleSize > maxSize.getWidth()
                            || opts.outHeight / sampleSize > maxSize.getHeight()) {
                        sampleSize *= 2;
                    }
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = sampleSize;
                }
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
