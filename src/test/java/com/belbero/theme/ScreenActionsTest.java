/*
 * Exercises behaviour shared by the three main screens, the download prompt and MyApplication
 * through Robolectric shadows of installed packages, toasts, started activities and broadcasts.
 * Each test starts with the proxy aimed at a closed port, so the app's network calls fail unless a
 * test starts a server, and tearDown stops any server and clears the proxy. Results that arrive
 * asynchronously are awaited with Support.waitFor, which also runs the main looper.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belbero.theme.cloudbubble.R;
import com.belbero.theme.utils.MyConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The download prompt, Facebook, Back, closing a main screen and the application's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {
    /**
     * The screens that most tests loop over; MainActivity1 and MainActivity2 differ from
     * MainActivity in a few expectations below.
     */
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(MainActivity.class, MainActivity1.class, MainActivity2.class);

    @Before
    public void setUp() throws Exception {
        // With nothing listening, the screens start without a fetched catalogue.
        Support.serverDown();
    }

    @After
    public void tearDown() {
        Support.stop();
    }

    /**
     * Reads the most recent toast, which is how these tests observe user messages.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void downloadPromptRecordsTheThemeThenOpensGooglePlay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDialogActivity.class)
                .putExtra("packageName", "com.hitap.inputmethod.indic");
        // With no stringID extra, the prompt is expected to show need_download_mobi.
        DownloadDialogActivity dialog = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
        assertEquals(dialog.getString(R.string.need_download_mobi),
                ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        // The prompt closes itself, and by then it is expected to have written theme id 26 to a
        // file under EXTRACT_DIR.
        Support.waitFor(dialog::isFinishing);
        assertEquals("26", new String(Files.readAllBytes(
                new File(MyConstants.EXTRACT_DIR, "no_hitap_theme_id.txt").toPath()), "UTF-8"));
        // With no store package installed, the user gets the no_googleplay toast instead of a
        // store page.
        Support.waitFor(() -> dialog.getString(R.string.no_googleplay).equals(toast()));

        // Once the store package is present, the prompt shows the passed stringID text and, after
        // Back, opens the store page for the requested package.
        Support.install("com.android.vending");
        DownloadDialogActivity withPlay = Robolectric.buildActivity(DownloadDialogActivity.class,
                intent.putExtra("stringID", R.string.no_fb)).setup().get();
        assertEquals(withPlay.getString(R.string.no_fb),
                ((TextView) withPlay.findViewById(R.id.tv_description)).getText().toString());
        withPlay.onBackPressed();
        Support.waitFor(withPlay::isFinishing);
        Intent play = shadowOf(withPlay).getNextStartedActivity();
        assertEquals("market://details?id=com.hitap.inputmethod.indic", play.getDataString());
    }

    @Test
    public void shareToFacebookHandsThePlayLinkToTheFacebookApp() throws Exception {
        Support.install("com.facebook.katana");
        // Before any catalogue has been fetched, sharing fails with share_failed even though the
        // Facebook app is installed.
        Activity noTheme = Support.start(MainActivity1.class);
        noTheme.findViewById(R.id.bt_share_to_fb).performClick();
        assertEquals(noTheme.getString(R.string.share_failed), toast());

        Support.stop();
        Support.startThemeServer(Support.CATALOGUE);
        Support.start(MainActivity.class);
        // MainActivity saves the catalogue as previews_json, which the later screens read.
        Support.waitFor(() -> Support.prefs().contains("previews_json"));
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Support.start(screen);
            activity.findViewById(R.id.bt_share_to_fb).performClick();
            assertEquals(activity.getString(R.string.share_to_fb), toast());
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("com.facebook.katana", share.getPackage());
            // MainActivity2 shares a different Play link from the other two screens.
            assertEquals(screen == MainActivity2.class
                            ? "https://play.google.com/store/apps/details?id=com.funny.inputmethod"
                            : "https://play.google.com/store/apps/details?id=com.belbero.theme.cloudbubble",
                    share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("Cloud Bubble", share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(activity.getString(R.string.share_to_fb_description), share.getStringExtra("description"));
            assertEquals("http://api.theme-service.example/inputapi/theme/image/26/logo.png",
                    share.getStringExtra("image_url"));
        }

        // A catalogue entry with no logoUrl: once the saved JSON has no logo, image_url is
        // expected to be the text "null".
        Support.serve(200, "{\"data\":[{\"id\":26,\"googlePlayUrl\":\"com.belbero.theme.cloudbubble\"}]}");
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Support.start(screen);
            Support.waitFor(() -> !Support.prefs().getString("previews_json", "").contains("logo"));
            activity.findViewById(R.id.bt_share_to_fb).performClick();
            assertEquals("null", shadowOf(activity).getNextStartedActivity().getStringExtra("image_url"));
        }

        // Without the Facebook app, every share attempt ends in the no_fb toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.facebook.katana");
        Activity noFacebook = Support.start(MainActivity.class);
        noFacebook.findViewById(R.id.bt_share_to_fb).performClick();
        assertEquals(noFacebook.getString(R.string.no_fb), toast());
    }

    @Test
    public void followUsOpensTheFacebookPage() {
        // Without the Facebook app, the follow button on each screen only toasts no_fb.
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Support.start(screen);
            activity.findViewById(R.id.bt_follow_our_fb).performClick();
            assertEquals(activity.getString(R.string.no_fb), toast());
        }
        Support.install("com.facebook.katana");
        // MainActivity1 opens a different profile from the other two screens.
        String[] pages = {"fb://profile/100000000000000", "fb://profile/100000000000001", "fb://profile/100000000000000"};
        for (int i = 0; i < SCREENS.size(); i++) {
            Activity activity = Support.start(SCREENS.get(i));
            activity.findViewById(R.id.bt_follow_our_fb).performClick();
            assertEquals(activity.getString(R.string.follow_our_fb), toast());
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    /**
     * Sends both the down and the up event, as a real key press does.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheScreen() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Support.start(screen);
            // The first press only warns. The second comes at once on a clock that has not moved,
            // so it falls inside the two-second window.
            pressBack(activity);
            assertFalse(activity.isFinishing());
            assertEquals(activity.getString(R.string.press_back_again), toast());
            pressBack(activity);
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Runs a screen through its whole life, destroy included, and reports whether
     * NOT_ENABLE_HITAP_ACTION was among the broadcasts sent during it.
     */
    private static boolean closingNotifies(Class<? extends Activity> screen) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = sent.size();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        controller.pause().stop().destroy();
        // Only the broadcasts added since this screen was built are inspected.
        for (Intent intent : sent.subList(before, sent.size())) {
            if (MyConstants.NOT_ENABLE_HITAP_ACTION.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void closingAMainScreenRemindsOfAnUnusedKeyboard() {
        String hitap = "com.hitap.inputmethod/.HitapIME";
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        // With another keyboard as default and the keyboard package absent, MainActivity stays
        // silent while MainActivity1 reminds.
        assertFalse(closingNotifies(MainActivity.class));
        assertTrue(closingNotifies(MainActivity1.class));
        Support.install("com.hitap.inputmethod");
        // Once the package is installed but not default, MainActivity reminds too.
        assertTrue(closingNotifies(MainActivity.class));

        Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, hitap);
        // With it as default, MainActivity stays silent, but MainActivity1 keeps reminding until
        // the keyboard is also in the enabled input method list.
        assertFalse(closingNotifies(MainActivity.class));
        assertTrue(closingNotifies(MainActivity1.class));
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.hitap.inputmethod", ".HitapIME", "Hitap", null)));
        assertFalse(closingNotifies(MainActivity1.class));
        Support.install("com.hitap.inputmethod.indic");
        Settings.Secure.putString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD, "com.hitap.inputmethod.indic/.HitapIME");
        // The indic package as default also counts as in use for MainActivity.
        assertFalse(closingNotifies(MainActivity.class));
    }

    @Test
    public void applicationLogsMainThreadCrashesAndReplacesTheShortcutOnNewVersions() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int before = sent.size();
        // A second onCreate with the same stored version sends nothing; after version_code is
        // reset to 0, it sends two broadcasts, the second being the install.
        app.onCreate();
        assertEquals(before, sent.size());
        Support.prefs().edit().putInt("version_code", 0).commit();
        app.onCreate();
        assertEquals(before + 2, sent.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(before + 1).getAction());

        // The installed handler is expected to write a log holding device details and the stack
        // trace.
        Thread.currentThread().getUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File logFile = new File(MyConstants.EXTRACT_DIR, "error_log_theme_Cloud Bubble.txt");
        String log = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
        assertTrue(log.contains("MODEL:"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));

        logFile.delete();
        // A directory in the log file's place makes the write fail; the handler is still expected
        // to kill the process.
        logFile.mkdir();
        // Recorded kills are cleared, so wasKilled reflects only this crash.
        ShadowProcess.clearKilledProcesses();
        Thread.currentThread().getUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("no log"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
