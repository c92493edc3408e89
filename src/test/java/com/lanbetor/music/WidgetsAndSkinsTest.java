/*
 * Exercises the home screen widget and the skin setting end to end. setUp binds both the host's
 * playback service and MusicUtils' own connection, then drains the main looper, so
 * MusicUtils.service is ready when a test plays songs. Widget tests create a widget through
 * ShadowAppWidgetManager, start playback through MusicUtils.playAll and read the widget's rendered
 * view. Skin tests register a skin package and set the prefskin preference before starting the
 * browser or player. Screens are drawn through StartRunner's helpers, so the compared pixels come
 * from the same rendering path as the start run.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.widget.MediaAppWidgetConfigure;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsAndSkinsTest {

    private Context app;

    @Before
    public void setUp() {
        TestHost.loadNativeGraphics();
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        TestHost.bindPlaybackService();
        MusicUtils.bindToService(app, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theOptionsChosenWhenAddingTheWidgetShapeIt() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget exists before anything plays. Playing every music file, ordered by title and
        // starting at the first, then gives it a track to show.
        int id = widgets.createWidget(MediaAppWidgetProvider.class, R.layout.appwidget);
        android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "is_music=1", null, "title");
        MusicUtils.playAll(app, MusicUtils.getSongListForCursor(c), 0);
        c.close();
        ShadowLooper.idleMainLooper();

        // The configure activity receives the widget id as an extra, which is how it is told which
        // widget to configure.
        ActivityController<MediaAppWidgetConfigure> configure = Robolectric.buildActivity(
                MediaAppWidgetConfigure.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup();
        ListView options = (ListView) configure.get().findViewById(android.R.id.list);
        tap(options, R.string.appwidget_pref_noart);
        tap(options, R.string.appwidget_pref_shuffle_repeat);
        // Finishing the configure screen must report RESULT_OK. The widget view checked afterward
        // must reflect both tapped options: no art and no shuffle control, while the next control
        // is still shown.
        configure.get().finish();
        assertEquals(Activity.RESULT_OK, shadowOf(configure.get()).getResultCode());

        View widget = widgets.getViewFor(id);
        assertEquals(MusicUtils.service.getTrackName(), ((TextView) widget.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.album_appwidget_art).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.control_shuffle).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.control_next).getVisibility());
    }

    @Test
    public void aWidgetAddedBeforePlaybackShowsTheArtistOnceASongPlays() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MediaAppWidgetProvider.class, R.layout.appwidget);
        View widget = widgets.getViewFor(id);
        // Before any song plays, the artist line is hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.artist).getVisibility());

        android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "title='Static'", null, null);
        MusicUtils.playAll(app, MusicUtils.getSongListForCursor(c), 0);
        c.close();
        ShadowLooper.idleMainLooper();

        // The view is fetched again after the main looper has run the updates that playback
        // triggered.
        TextView artist = (TextView) widgets.getViewFor(id).findViewById(R.id.artist);
        assertEquals(View.VISIBLE, artist.getVisibility());
        assertEquals("The Wires", artist.getText().toString());
    }

    /** Taps the option row with this title. */
    private static void tap(ListView list, int title) {
        String text = list.getContext().getString(title);
        // A ListView builds no child rows until it is measured and laid out, so it is given a 480
        // by 2000 pixel area. Only rows that fit in that area can be found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(android.R.id.title);
            if (t != null && text.contentEquals(t.getText())) {
                // Child indices count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition(). The id argument is passed as 0.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void choosingADarkSkinThemesTheBrowser() throws Exception {
        Activity plain = startBrowser();
        Bitmap plainShot = screenshot(plain, "target/skin-default.png");
        chooseDarkSkin();

        Activity dark = startBrowser();
        Bitmap darkShot = screenshot(dark, "target/skin-dark.png");
        // The list takes the skin's background, the window the dark theme's.
        int x = darkShot.getWidth() / 2, y = darkShot.getHeight() - 40;
        // With the default skin that pixel has the list_bg colour and the window background is not
        // a plain colour. With the dark skin both are black.
        assertEquals(app.getResources().getColor(R.color.list_bg), plainShot.getPixel(x, y));
        assertEquals(Color.BLACK, darkShot.getPixel(x, y));
        assertFalse(plain.getWindow().getDecorView().getBackground() instanceof ColorDrawable);
        assertEquals(Color.BLACK, ((ColorDrawable) dark.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void withADarkSkinThatHasNoPlayerLayoutTheNowPlayingScreenOpens() throws Exception {
        android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "title='Static'", null, null);
        MusicUtils.playAll(app, MusicUtils.getSongListForCursor(c), 0);
        c.close();
        chooseDarkSkin();

        // The song is played and the skin is set before the player is built, so the player starts
        // on Static under the dark skin. Its view ids are read from nowPlayingIds rather than
        // fixed R ids.
        MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class,
                new Intent(app, MediaPlaybackActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Static", ((TextView) player.findViewById(player.nowPlayingIds.title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(player.nowPlayingIds.pauseButton).getVisibility());
    }

    /** Installs the dark skin package, as from the store, and names it in the skin setting. */
    private void chooseDarkSkin() {
        // Only the package name and its source paths are registered. The prefskin value is that
        // same package name, which ties the setting to the installed package.
        PackageInfo skin = new PackageInfo();
        skin.packageName = "com.tbig.lanbetor.skins.dark";
        skin.applicationInfo = new ApplicationInfo();
        skin.applicationInfo.packageName = skin.packageName;
        skin.applicationInfo.sourceDir = new File("target/skins/dark.apk").getAbsolutePath();
        skin.applicationInfo.publicSourceDir = skin.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(skin);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefskin", skin.packageName).commit();
    }

    /** Draws the screen as the user sees it, and keeps it in a file. */
    private static Bitmap screenshot(Activity activity, String file) throws Exception {
        // StartRunner.screenshot reads its output path from this process-wide property, so it is
        // set only for the call and cleared afterward, leaving the default path for later runs.
        System.setProperty("screenshot", file);
        StartRunner.screenshot(activity, activity.getWindow().getDecorView());
        System.clearProperty("screenshot");
        // The PNG is decoded back from disk, so the pixels compared are exactly those that were
        // written.
        return android.graphics.BitmapFactory.decodeFile(file);
    }

    private static Activity startBrowser() throws Exception {
        // StartRunner.launch follows the launcher activity's hand-offs, so the returned activity
        // is whatever screen the start lands on.
        Activity browser = StartRunner.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MusicBrowserActivity.class.getName()));
        ShadowLooper.idleMainLooper();
        return browser;
    }
}
