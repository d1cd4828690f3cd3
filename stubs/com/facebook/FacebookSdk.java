/*
 * Stand-in for the Facebook SDK, whose service can't be reached here and which is served only as
 * AARs that need the Android Gradle build: there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
