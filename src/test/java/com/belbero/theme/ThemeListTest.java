/*
 * Robolectric tests of the recommended-theme list on MainActivity, MainActivity1 and
 * MainActivity2, each run against a theme server or a failure mode set up through Support before
 * the screen starts. They check how many items each screen shows and what a click opens: a Play
 * intent, a no_googleplay toast, or a toast of the theme's package. They also check what the
 * screens keep in shared preferences under lastLoaded and previews_json. The failure tests expect
 * the screen's failure panel, a hidden list and the load_preview_failed toast. Loads end
 * asynchronously, so most checks on them wait through Support.waitFor or follow Support.settle.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belbero.theme.cloudbubble.R;
import com.belbero.theme.view.TwoWayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recommended themes, from the theme server replacement, on the three main screens. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    @After
    public void tearDown() {
        Support.stop();
    }

    /**
     * Assumes the item is an ImageView showing a BitmapDrawable; any other view or drawable throws
     * ClassCastException, and an item with no drawable yet throws NullPointerException at
     * getBitmap.
     */
    private static int bitmapHeight(View item) {
        return ((BitmapDrawable) ((ImageView) item).getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void mainScreensRecommendFourThemesAndStartFromTheCache() throws Exception {
        // Installed once, before the loop; tapOnThemeOpensGooglePlayOrToasts shows that without
        // this package a tap toasts no_googleplay instead of starting an activity, which would
        // leave getNextStartedActivity below with nothing to return.
        Support.install("com.android.vending");
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainActivity1.class)) {
            // Restarted on every pass because the previous pass ends with Support.serverDown, and
            // the preferences are cleared so the second screen starts without the cache the first
            // one wrote.
            Support.startThemeServer(Support.CATALOGUE);
            Support.prefs().edit().clear().commit();
            Activity activity = Support.start(screen);
            final TwoWayView list = activity.findViewById(R.id.hlv_recommend);
            // Waiting for lastLoaded as well as four children makes sure the load has ended before
            // the previews_json check and the offline restart below.
            Support.waitFor(() -> list.getChildCount() == 4 && Support.prefs().getBoolean("lastLoaded", false));
            // Previews arrive after the list is filled, so this waits on its own until the first
            // item's bitmap is 64 pixels high.
            Support.waitFor(() -> bitmapHeight(list.getChildAt(0)) == 64);
            List<String> picked = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                // getNextStartedActivity takes one intent off Robolectric's queue, so each click
                // must start one activity, in order; a click that starts none gives null and
                // getData throws.
                list.performItemClick(list.getChildAt(i), i, 0);
                picked.add(shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id"));
            }
            assertEquals(Arrays.asList("com.belbero.theme.sunnyday", "com.belbero.theme.nightsky",
                    "com.belbero.theme.forest", "com.belbero.theme.ocean"), picked);
            // The cached JSON still names the app's own package (that of R), which none of the
            // four clicks opened, so the cache holds more than the list shows.
            assertTrue(Support.prefs().getString("previews_json", "").contains("com.belbero.theme.cloudbubble"));

            // The second start runs with the server down, so the four items asserted at once, with
            // no wait, must come from previews_json; settle then lets the failed request end, and
            // the failure panel must stay hidden while cached items are shown.
            Support.stop();
            Support.serverDown();
            Activity offline = Support.start(screen);
            assertEquals(4, ((TwoWayView) offline.findViewById(R.id.hlv_recommend)).getChildCount());
            Support.settle();
            assertEquals(View.GONE, offline.findViewById(R.id.ll_load_failed).getVisibility());
        }
    }

    @Test
    public void secondScreenShowsEveryThemeButItsOwnAndHidesTheSpinner() throws Exception {
        Support.startThemeServer(Support.CATALOGUE);
        MainActivity2 activity = Support.start(MainActivity2.class);
        Gallery gallery = activity.findViewById(R.id.hlv_recommend);
        // The spinner going away marks the end of the load; the count is taken from the adapter,
        // which holds every item, rather than from the Gallery's laid-out children.
        Support.waitFor(() -> activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        assertEquals(5, gallery.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_load_failed).getVisibility());
        assertTrue(Support.prefs().getBoolean("lastLoaded", false));
    }

    private static void tap(View list, View item) {
        // Converts the item's centre to the list's touch coordinates by subtracting the scroll:
        // left 200, width 100 and scrollX 50 give x = 200 + 50 - 50 = 200; y is fixed at 10 pixels
        // from the top.
        float x = item.getLeft() + item.getWidth() / 2f - list.getScrollX();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, so the click comes through the list's
        // own touch handling rather than from a direct performItemClick call.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void tapOnThemeOpensGooglePlayOrToasts() throws Exception {
        Support.startThemeServer(Support.CATALOGUE);
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainActivity1.class)) {
            Activity activity = Support.start(screen);
            TwoWayView list = activity.findViewById(R.id.hlv_recommend);
            Support.waitFor(() -> list.getChildCount() == 4);
            // Play isn't installed yet in this test, so on both screens tapping the second item
            // toasts no_googleplay.
            tap(list, list.getChildAt(1));
            assertEquals(activity.getString(R.string.no_googleplay), ShadowToast.getTextOfLatestToast());
        }
        // Once Play is installed the same tap must start a market intent for the second theme,
        // addressed to that package.
        Support.install("com.android.vending");
        Activity activity = Support.start(MainActivity1.class);
        TwoWayView list = activity.findViewById(R.id.hlv_recommend);
        Support.waitFor(() -> list.getChildCount() == 4);
        tap(list, list.getChildAt(1));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.belbero.theme.nightsky", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());

        MainActivity2 second = Support.start(MainActivity2.class);
        Gallery gallery = second.findViewById(R.id.hlv_recommend);
        Support.waitFor(() -> gallery.getAdapter().getCount() == 5);
        // A null view with position 4 clicks the last of the five items; on this screen a click
        // toasts the theme's package instead of opening Play, even with Play installed.
        gallery.performItemClick(null, 4, 0);
        assertEquals("com.belbero.theme.candy", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shared by the failure tests: waits until the given panel (ll_load_failed on the first two
     * screens, iv_load_failed on the second) shows, then requires the list hidden and
     * load_preview_failed as the latest toast.
     */
    private static void assertFailurePanel(Activity activity, int panel) throws InterruptedException {
        Support.waitFor(() -> activity.findViewById(panel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.hlv_recommend).getVisibility());
        assertEquals(activity.getString(R.string.load_preview_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheFailurePanel() throws Exception {
        Support.serverDown();
        assertFailurePanel(Support.start(MainActivity.class), R.id.ll_load_failed);
        assertFailurePanel(Support.start(MainActivity1.class), R.id.ll_load_failed);
        MainActivity2 second = Support.start(MainActivity2.class);
        assertFailurePanel(second, R.id.iv_load_failed);
        // On the second screen the spinner must also be hidden after a failure.
        assertEquals(View.GONE, second.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void errorStatusOrEmptyBodyShowsTheFailurePanel() throws Exception {
        // Both a 500 and a 200 with an empty body must count as a failed load on the first two
        // screens.
        for (int status : new int[]{500, 200}) {
            Support.serve(status, "");
            assertFailurePanel(Support.start(MainActivity.class), R.id.ll_load_failed);
            assertFailurePanel(Support.start(MainActivity1.class), R.id.ll_load_failed);
        }
    }

    @Test
    public void bodyThatIsNotThemeJsonNeitherCrashesNorBreaksTheCache() throws Exception {
        // An HTML answer must fail on all three screens without crashing them and must not be
        // written to previews_json.
        Support.serve(200, "<html>busy</html>");
        assertFailurePanel(Support.start(MainActivity.class), R.id.ll_load_failed);
        assertFailurePanel(Support.start(MainActivity1.class), R.id.ll_load_failed);
        assertFailurePanel(Support.start(MainActivity2.class), R.id.iv_load_failed);
        assertFalse(Support.prefs().contains("previews_json"));

        // "{}" is JSON with no themes: it is cached as it came, and the second start of each
        // screen reads it back from previews_json, so the test fails if that start throws.
        Support.serve(200, "{}");
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity1.class, MainActivity2.class)) {
            Support.start(screen);
            // settle lets the request finish before the preference is read.
            Support.settle();
            assertEquals("{}", Support.prefs().getString("previews_json", null));
            Support.start(screen);
        }
    }

    @Test
    public void previewThatFailsToLoadShowsTheFailurePanel() throws Exception {
        Path dir = Files.createTempDirectory("catalogue");
        Path catalogue = dir.resolve("catalogue.txt");
        // One catalogue line in the id|package|image form that ThemeServer reads, naming an image
        // that doesn't exist in the new temporary directory, so the list can load but its preview
        // can't.
        Files.write(catalogue, Arrays.asList("21|com.belbero.theme.sunnyday|missing.png"));
        Support.startThemeServer(catalogue);
        assertFailurePanel(Support.start(MainActivity.class), R.id.ll_load_failed);
        assertFailurePanel(Support.start(MainActivity2.class), R.id.iv_load_failed);
        // previews_json is written even though the preview failed, so caching the list doesn't
        // wait on its images.
        assertTrue(Support.prefs().getString("previews_json", "").contains("sunnyday"));
    }
}
