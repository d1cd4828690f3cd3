/*
 * Stand-in for the Facebook SDK's ShareDialog: Facebook's service can't be reached here, so the
 * link is handed to the Facebook app (com.facebook.katana) as an ACTION_SEND intent carrying the
 * content URL and the title, with the description and the image URL as extras.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.katana");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("image_url", String.valueOf(content.getImageUrl()));
        activity.startActivity(intent);
    }
}
