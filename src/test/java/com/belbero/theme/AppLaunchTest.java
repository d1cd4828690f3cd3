/*
 * Checks under Robolectric that starting the application sends the shortcut broadcasts, that the
 * launcher intent opens MainActivity with its main controls visible, and that ProgressActivity
 * finishes on either extraction broadcast.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.belbero.theme.cloudbubble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts the app as a launcher does: MyApplication, then the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launcherStartsMainScreenAndReplacesShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // These broadcasts were sent by MyApplication.onCreate before the test body ran; the
        // uninstall is expected before the install.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", broadcasts.get(0).getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(1).getAction());
        assertEquals("Cloud Bubble", broadcasts.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The activity is resolved from the manifest's launcher entry, so the test follows
        // whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertTrue(main instanceof MainActivity);
        Button open = main.findViewById(R.id.bt_open_theme);
        assertEquals("Enable", open.getText().toString());
        assertTrue(open.isShown());
        assertTrue(main.findViewById(R.id.bt_share_to_fb).isShown());
        assertTrue(main.findViewById(R.id.bt_follow_our_fb).isShown());
        assertTrue(main.findViewById(R.id.tv_more_theme).isShown());
    }

    @Test
    public void progressScreenClosesOnExtractionBroadcast() {
        // Each action gets a fresh screen, because the first broadcast finishes the screen.
        for (String result : new String[]{".THEME_EXTRACT_SUCCESS", ".THEME_EXTRACT_FAILURE"}) {
            Activity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
            assertFalse(progress.isFinishing());
            progress.sendBroadcast(new Intent(progress.getPackageName() + result));
            // Idling the main looper delivers the broadcast to the registered receiver before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(result, progress.isFinishing());
        }
    }
}
