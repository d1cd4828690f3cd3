/*
 * Shows a message dialog, then waits two seconds on a background thread. It then writes the
 * current theme id to a text file in the extraction directory and opens the Google Play page for
 * the package named in the "packageName" extra. If the market app is absent it shows a toast
 * instead, and in both cases it finishes. The text comes from the "stringID" extra, and back
 * presses are ignored so they cannot cut this sequence short.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.belbero.theme.cloudbubble.R;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyUtils;
import com.belbero.theme.utils.SingleToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 弹出下载提示的Activity
 */
public class DownloadDialogActivity extends Activity {
    private DownloadDialogActivity activity;
    private TextView tv_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        activity = this;

        tv_description = (TextView) findViewById(R.id.tv_description);

        Intent intent = getIntent();
        final String packageName = intent.getStringExtra("packageName");
        // With no "stringID" extra, or a zero value, the dialog shows need_download_mobi.
        int stringID = intent.getIntExtra("stringID", R.string.need_download_mobi);
        tv_description.setText(stringID);

        new Thread("DownloadDialogThread") {
            @Override
            public void run() {
                // Sleeping here keeps the message visible for two seconds without blocking the UI
                // thread that draws the dialog.
                SystemClock.sleep(2000);
                // Runs before the market check, so the id file is written whichever branch
                // follows.
                write2File();
                if (MyUtils.checkIsInstalled(activity, MyConstants.MARKET_PACKAGE_NAME)) {
                    MyUtils.goGoogleplay(activity, packageName);
                } else {
                    SingleToast.showToast(activity, R.string.no_googleplay);
                }
                finish();
            }
        }.start();
    }

    /**
     * Opens the id file as UTF-8 only when it exists and prints just its first character to
     * standard output. Read errors are printed, and the reader is closed in finally whether or not
     * the read succeeded.
     */
    private void readFile() {
        File sd = new File(MyConstants.EXTRACT_DIR, "no_hitap_theme_id.txt");
        if (sd.exists()) {
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(new FileInputStream(sd), "UTF-8");

                System.out.println((char) isr.read());

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Creates the directory tree when needed, then truncates and rewrites no_hitap_theme_id.txt
     * with CURRENT_THEME_ID as decimal text; for an id of 12 the file holds "12". Write errors are
     * only printed, and the writer is closed in finally.
     */
    private void write2File() {
        File sd = new File(MyConstants.EXTRACT_DIR);
        if (!sd.exists()) {
            sd.mkdirs();
        }

        File sdfile = new File(sd, "no_hitap_theme_id.txt");
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(new FileOutputStream(sdfile), "UTF-8");
            osw.write(MyConstants.CURRENT_THEME_ID + "");
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Left empty so the back key does nothing while the dialog runs.
     */
    @Override
    public void onBackPressed() {
        // block back
    }
}
