/*
 * Checks what the theme button and the more-themes link do on the three main screens: the storage
 * and keyboard checks, extraction through ProgressActivity and the install intent with its
 * theme_key, the theme store intent, a pending press resumed when the keyboard package is added,
 * and the enabled state after install results. Each test starts with external storage mounted and
 * the proxy on a closed port, so no catalogue is fetched unless a test starts the server.
 */
package com.belbero.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.belbero.theme.cloudbubble.R;
import com.belbero.theme.utils.MyConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The theme button, the theme store and the keyboard's install signals on the main screens. */
@RunWith(RobolectricTestRunner.class)
public class ThemeButtonTest {
    /**
     * The expected theme_key begins with id, name, preview path, theme path and package, joined by
     * "::"; some screens append a logo URL.
     */
    private static final String KEY_START = "26::Cloud Bubble::" + MyConstants.EXTRACT_PREVIEW_PATH + "::"
            + MyConstants.EXTRACT_THEME_PATH + "::com.belbero.theme.cloudbubble";

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Support.serverDown();
    }

    @After
    public void tearDown() {
        Support.stop();
    }

    /** Runs the extraction that a screen has started and returns the intent that it hands Hitap. */
    private static Intent extracted(Activity screen) throws Exception {
        // Robolectric records started activities without launching them, so the progress screen is
        // built here from the recorded intent.
        Intent progress = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        Activity progressScreen = Robolectric.buildActivity(ProgressActivity.class, progress).setup().get();
        // The install intent is recorded only after the extraction broadcast has closed the
        // progress screen.
        Support.waitFor(progressScreen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper lets registered receivers handle the broadcast before the test
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent packageAdded() {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.hitap.inputmethod"));
    }

    @Test
    public void enableExtractsTheThemeAndHandsItToHitap() throws Exception {
        // The keyboard package must be installed; otherwise a press opens the download prompt.
        Support.install("com.hitap.inputmethod");
        Activity main = Support.start(MainActivity.class);
        main.findViewById(R.id.bt_open_theme).performClick();
        Intent install = extracted(main);
        assertEquals("com.funny.inputmethod.action.ThemeInstall", install.getAction());
        // Without a catalogue, MainActivity still appends a logo URL to the key.
        assertEquals(KEY_START + "::http://res.theme-host.example/img/logo.png", install.getStringExtra("theme_key"));
        try (InputStream asset = main.getAssets().open("theme.mobi")) {
            // The theme file is expected to be a byte-for-byte copy of the theme.mobi asset.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(MyConstants.EXTRACT_THEME_PATH).toPath()));
        }
        byte[] png = Files.readAllBytes(new File(MyConstants.EXTRACT_PREVIEW_PATH).toPath());
        // Bytes 1 to 3 of a PNG signature spell "PNG", so the preview is checked to be a PNG.
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));

        Support.startThemeServer(Support.CATALOGUE);
        Activity first = Support.start(MainActivity1.class);
        Support.waitFor(() -> Support.prefs().contains("previews_json"));
        first.findViewById(R.id.bt_open_theme).performClick();
        install = extracted(first);
        // With the catalogue loaded, MainActivity1 targets the keyboard package and appends the
        // catalogue's logo URL.
        assertEquals("com.hitap.inputmethod", install.getPackage());
        assertEquals(KEY_START + "::http://api.theme-service.example/inputapi/theme/image/26/logo.png",
                install.getStringExtra("theme_key"));

        Activity second = Support.start(MainActivity2.class);
        second.findViewById(R.id.bt_open_theme).performClick();
        // MainActivity2's key carries no logo part.
        assertEquals(KEY_START, extracted(second).getStringExtra("theme_key"));
    }

    @Test
    public void enableWithoutStorageOrKeyboard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity main = Support.start(MainActivity.class);
        main.findViewById(R.id.bt_open_theme).performClick();
        // With storage removed, the press only toasts no_sdcard and starts nothing.
        assertEquals(main.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.bt_open_theme).performClick();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.hitap.inputmethod", prompt.getStringExtra("packageName"));
        assertEquals(R.string.need_download_mobi, prompt.getIntExtra("stringID", 0));

        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // SIM country "in" makes MainActivity ask for the indic package, while MainActivity1 still
        // asks for the base package.
        shadowOf(telephony).setSimCountryIso("in");
        main.findViewById(R.id.bt_open_theme).performClick();
        assertEquals("com.hitap.inputmethod.indic", shadowOf(main).getNextStartedActivity().getStringExtra("packageName"));
        Activity first = Support.start(MainActivity1.class);
        first.findViewById(R.id.bt_open_theme).performClick();
        assertEquals("com.hitap.inputmethod", shadowOf(first).getNextStartedActivity().getStringExtra("packageName"));
    }

    @Test
    public void moreThemesOpensTheStoreOrTheDownloadPrompt() {
        Activity first = Support.start(MainActivity1.class);
        first.findViewById(R.id.tv_more_theme).performClick();
        // Without the keyboard, more-themes opens the download prompt.
        assertEquals(DownloadDialogActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Support.install("com.hitap.inputmethod");
        Activity main = Support.start(MainActivity.class);
        main.findViewById(R.id.tv_more_theme).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("com.funny.inputmethod.action.ThemeInstall", store.getAction());
        // MainActivity passes goWhere=justGoThemeStore, while MainActivity2 uses justGoThemeStore
        // as the extra's key.
        assertEquals("justGoThemeStore", store.getStringExtra("goWhere"));
        Activity second = Support.start(MainActivity2.class);
        second.findViewById(R.id.tv_more_theme).performClick();
        assertEquals("justGoThemeStore", shadowOf(second).getNextStartedActivity().getStringExtra("justGoThemeStore"));
    }

    @Test
    public void keyboardInstallFinishesThePendingPressOnce() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity1.class, MainActivity2.class)) {
            Activity activity = Support.start(screen);
            activity.findViewById(R.id.bt_open_theme).performClick();
            // The download prompt opened by the press is discarded, leaving the press pending.
            shadowOf(activity).getNextStartedActivity();
            broadcast(packageAdded());
            assertTrue(extracted(activity).hasExtra("theme_key"));
            // A second package-added broadcast starts nothing, because the pending press was used
            // up by the first.
            broadcast(packageAdded());
            assertNull(shadowOf(activity).getNextStartedActivity());

            activity.findViewById(R.id.tv_more_theme).performClick();
            shadowOf(activity).getNextStartedActivity();
            // A pending more-themes press resumes as a store intent with no theme_key.
            broadcast(packageAdded());
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.funny.inputmethod.action.ThemeInstall", store.getAction());
            assertFalse(store.hasExtra("theme_key"));
            activity.finish();
        }
    }

    /**
     * A screen shows an installed theme as the theme_enabled text on a disabled button.
     */
    private static void assertEnabled(Activity activity) {
        Button open = activity.findViewById(R.id.bt_open_theme);
        assertEquals(activity.getString(R.string.theme_enabled), open.getText().toString());
        assertFalse(open.isEnabled());
    }

    @Test
    public void installResultShowsThemeEnabled() throws Exception {
        Activity first = Support.start(MainActivity1.class);
        // Theme id "25" leaves the button enabled; only "26" changes it.
        broadcast(new Intent("settings_theme_install_success").putExtra("theme_id", "25"));
        assertTrue(first.findViewById(R.id.bt_open_theme).isEnabled());
        broadcast(new Intent("settings_theme_install_success").putExtra("theme_id", "26"));
        assertEnabled(first);
        File dir = new File(MyConstants.EXTRACT_DIR);
        dir.mkdirs();
        // A file holding 26 plus a newline makes a freshly started MainActivity1 show the enabled
        // state at once.
        Files.write(new File(dir, "enable_theme_id.txt").toPath(), "26\n".getBytes("UTF-8"));
        assertEnabled(Support.start(MainActivity1.class));

        Activity second = Support.start(MainActivity2.class);
        // MainActivity2 listens for another action that carries an int id and a boolean result;
        // only a true result disables the button, and a new MainActivity2 shows the same state.
        broadcast(new Intent("funny.action.install.theme.result").putExtra("theme_id", 26).putExtra("result", false));
        assertTrue(second.findViewById(R.id.bt_open_theme).isEnabled());
        broadcast(new Intent("funny.action.install.theme.result").putExtra("theme_id", 26).putExtra("result", true));
        assertEnabled(second);
        assertEnabled(Support.start(MainActivity2.class));
    }
}
