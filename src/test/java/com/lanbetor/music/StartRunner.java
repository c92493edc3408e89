/*
 * Runs the app's start the way a launcher would and prints where the user ends up; it is a run
 * steered by system properties, not an assertion. start() seeds the default preferences, hands the
 * launcher intent to launch(), then prints the stored settings and the landing screen's texts
 * through printText and writes a PNG through screenshot(). launch and screenshot are static, so
 * WidgetsAndSkinsTest reuses them, and screenshot takes its output path from the screenshot system
 * property.
 */
package com.lanbetor.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetor.music.host.TestHost;

import org.lanbetor.host.ArtServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity as the launcher does, follows each activity it starts, prints the screen
 * the user lands on and writes a screenshot. -Dstart.version and -Dstart.tabs give the stored settings of an
 * older install (an upgrade); without them it is a first launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        TestHost.loadNativeGraphics();
        TestHost.setUp();
        TestHost.bindPlaybackService();
        // The web's stand-in on this machine: the art screens' searches and info reach it, never a real host.
        ArtServer server = ArtServer.start(TestHost.ART_DIR);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String version = System.getProperty("start.version", "");
        String tabs = System.getProperty("start.tabs", "");
        // An empty property, which is the default, leaves the preference unwritten. A value that
        // is not an integer makes parseInt throw and fails the run.
        if (!version.isEmpty()) {
            prefs.edit().putInt("version", Integer.parseInt(version)).commit();
        }
        if (!tabs.isEmpty()) {
            prefs.edit().putString("tabs", tabs).commit();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MusicBrowserActivity.class.getName());
        Activity activity = launch(launch);
        System.out.println("== settings after the start");
        // The TreeMap sorts the settings by key, so the printout has the same order on every run.
        for (Map.Entry<String, ?> e : new TreeMap<>(prefs.getAll()).entrySet()) {
            System.out.println(e.getKey() + " = " + e.getValue());
        }
        System.out.println("== screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        View decor = activity.getWindow().getDecorView();
        printText(decor);
        screenshot(activity, decor);
        server.stop();
    }

    /** Starts the activity of the intent and follows every activity it starts in turn. */
    static Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // At most ten hops are followed. The loop ends early when nothing was started, or when the
        // started intent names no component, since then there is no class to build.
        for (int hops = 0; hops < 10; hops++) {
            // Idling first lets the current activity's posted work run, so an activity started
            // from a posted task is seen too.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("-> " + next.getComponent().getShortClassName());
            // Each started activity is built from its own intent, so extras and data set by the
            // previous screen reach it.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return activity;
    }

    static void printText(View v) {
        // An invisible or gone view hides its whole subtree, so the recursion stops at it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printText(g.getChildAt(i));
            }
        }
    }

    static void screenshot(Activity activity, View decor) throws Exception {
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs at the display size make the decor view fill the screen, and layout places
        // it at the origin, so the drawing is complete without a real window laying it out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path comes from the screenshot system property when it is set, which is how
        // WidgetsAndSkinsTest sends each shot to its own file.
        File out = new File(System.getProperty("screenshot", "target/start.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 leaves the pixels that are read back
            // later unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
