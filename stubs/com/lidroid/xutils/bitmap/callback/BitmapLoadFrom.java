/*
 * Stand-in for xUtils 2's BitmapLoadFrom, which no registry here serves: where a bitmap came
 * from; this replacement has no cache, so always the URI.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
