/*
 * Checks the art features end to end on the sample songs, with web lookups answered by a local
 * ArtServer serving files from TestHost.ART_DIR. setUp mounts shared storage, clears the in-memory
 * art caches and binds the playback service, so every test starts with no remembered art. Pickers,
 * the cropper, the info screens and the art service are started with Robolectric from intents
 * built like the app's. Because they work on background threads, the tests poll with waitFor,
 * which keeps the main looper running. Outcomes are read back through AlbumArtHelper,
 * ArtworkHelper, GenreArtwork, the grid cells and the player.
 */
package com.lanbetor.music.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanbetor.music.AlbumArtFragment;
import com.lanbetor.music.MediaPlaybackActivity;
import com.lanbetor.music.R;
import com.lanbetor.music.album.AlbumArtPickerActivity;
import com.lanbetor.music.album.AlbumGetInfoActivity;
import com.lanbetor.music.artist.ArtistGetInfoActivity;
import com.lanbetor.music.artist.ArtistArtPickerActivity;
import com.lanbetor.music.genre.GenreArtPickerActivity;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.host.DeviceMetadataRetrieverShadow;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.tabs.TabScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanbetor.host.ArtServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The art jobs as the user meets them, on the sample songs, with the web services answered by the
 * local ArtServer (it holds a picture for the album Night Drive, the artist The Wires and the
 * genre Rock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMetadataRetrieverShadow.class)
public class ArtworkJobsTest {

    /**
     * The Robolectric application, set in setUp and used for content resolver queries and string
     * lookups.
     */
    private Context context;
    /**
     * Started fresh in each setUp and stopped in tearDown; its find(name) returns the served
     * picture file, which tests use to save art directly without a picker.
     */
    private ArtServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A device's shared storage, where the app keeps its pictures (LanbeTor/Albums, …).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.setUp();
        // A fresh start of the app: its in-memory lookups of art keys and the player's pictures are empty.
        AlbumArtHelper.clearCaches();
        ArtworkHelper.clearCaches();
        ArtworkCache2.clearCache();
        TestHost.bindPlaybackService();
        server = ArtServer.start(TestHost.ART_DIR);
    }

    @After
    public void tearDown() {
        TabScreen.closeAll();
        server.stop();
    }

    /**
     * Looks up the MediaStore album _id by exact album name. The name must exist in the sample
     * library, because the first row is read without checking that there is one.
     */
    private long albumId(String album) {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "album=?", new String[] { album }, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * The same lookup for any table: column is concatenated into the selection and value is bound
     * as its argument.
     */
    private long id(android.net.Uri table, String column, String value) {
        Cursor c = context.getContentResolver().query(table, new String[] { "_id" }, column + "=?", new String[] { value }, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Waits for the picker's grid to show the found pictures, taps the first and waits for the picker to end. */
    private static void pickFirstPicture(final Activity picker, final int found) throws Exception {
        final GridView grid = (GridView) picker.findViewById(R.id.artpickergrid);
        // The tap waits for both the expected number of cells and a visible icon in the first
        // cell, so it is not made before the first picture is shown.
        waitFor(() -> grid.getChildCount() == found && grid.getChildAt(0).findViewById(R.id.icon).getVisibility() == View.VISIBLE);
        grid.getChildAt(0).performClick();
        // The picker is expected to finish itself once the picture is saved; only then are its
        // result code and success extra set.
        waitFor(() -> picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("success", false));
    }

    /** Runs the main looper while background tasks work, until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time; each round idles the main looper first, so results
        // posted by background tasks are delivered before the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true in the
            // last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads time to run between looper passes.
            Thread.sleep(20);
        }
    }

    @Test
    public void albumCoverPickedFromTheWebSearchShowsInTheGridAndThePlayer() throws Exception {
        final long id = albumId("Night Drive");
        // The album must start without a cover, or the later non-null check would prove nothing.
        assertNull(AlbumArtHelper.getAlbumArt(context, null, id));
        // As the album list's "search the web" choice (request 32) opens it.
        Intent intent = new Intent(context, AlbumArtPickerActivity.class)
                .putExtra("album", "Night Drive").putExtra("artist", "The Wires").putExtra("albumid", id);
        ActivityController<AlbumArtPickerActivity> controller = Robolectric.buildActivity(AlbumArtPickerActivity.class, intent).setup();
        final AlbumArtPickerActivity activity = controller.get();
        final GridView grid = (GridView) activity.findViewById(R.id.artpickergrid);
        // The search names the artist and the album: both their pictures are offered.
        waitFor(() -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.icon).getVisibility() == View.VISIBLE);
        // The order of the two results is not fixed, so the cover is chosen by looking for the
        // album's name in the item's URL.
        int cover = ((ArtworkImage) grid.getAdapter().getItem(0)).getUrl().contains("Night") ? 0 : 1;
        grid.getChildAt(cover).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
        assertNotNull(AlbumArtHelper.getAlbumArt(context, null, id));

        // The album grid shows the cover, not the placeholder an album without one has.
        TabScreen albums = TabScreen.open("albumtab", "album_layout", "albumgrid");
        // The drawables are compared by identity. The album without a cover shows the shared
        // placeholder instance, so a different instance means the picked cover is drawn.
        assertNotSame(cellArt(albums, "Live at Home"), cellArt(albums, "Night Drive"));
        // So does the player, once a song of the album plays.
        albums.click("Night Drive");
        albums.click("Night Drive");
        MediaPlaybackActivity player = Robolectric.buildActivity(MediaPlaybackActivity.class,
                new Intent(context, MediaPlaybackActivity.class)).setup().get();
        // Idling lets the player's pages attach before its fragments are searched.
        ShadowLooper.idleMainLooper();
        ImageView found = null;
        // The last AlbumArtFragment found supplies its first child as the cover view; with no such
        // page, art stays null and the wait below fails with an exception.
        for (Fragment page : player.getSupportFragmentManager().getFragments()) {
            if (page instanceof AlbumArtFragment) {
                found = (ImageView) ((ViewGroup) page.getView()).getChildAt(0);
            }
        }
        final ImageView art = found;
        // Waits for a drawable that was not created from the unknown-album resource, since a
        // placeholder may be set before the cover loads.
        waitFor(() -> art.getDrawable() != null
                && shadowOf(art.getDrawable()).getCreatedFromResId() != R.drawable.albumart_unknown);
        assertEquals(View.VISIBLE, art.getVisibility());
    }

    /** The art drawn in the album grid's cell of the album. */
    private static Drawable cellArt(TabScreen grid, String album) {
        // The cast assumes the grid layout, and only the currently attached cells are searched, so
        // the album has to be on screen.
        GridView cells = (GridView) grid.list();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            if (album.equals(((TextView) cell.findViewById(R.id.line1)).getText().toString())) {
                return ((ImageView) cell.findViewById(R.id.icon)).getDrawable();
            }
        }
        // The failure message lists the visible rows to show which labels were present instead.
        throw new AssertionError("no cell " + album + " in " + grid.rows());
    }

    @Test
    public void clearedCoverShowsThePlaceholderInTheAlbumGrid() throws Exception {
        long id = albumId("Night Drive");
        // Seeds the cover straight from the server's file, skipping the picker, so the test starts
        // from an album that already has art.
        assertTrue(AlbumArtHelper.saveAlbumArtFile(context, null, null, "Night Drive", id, server.find("Night Drive")));
        TabScreen grid = TabScreen.open("albumtab", "album_layout", "albumgrid");
        assertNotSame(cellArt(grid, "Live at Home"), cellArt(grid, "Night Drive"));
        // The selection's "manage art" (40), then the art menu's last choice, "clear" (option 14).
        grid.longClick("Night Drive");
        grid.act(40);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The label at position 6 is asserted before clicking, so a changed menu order fails here
        // instead of running a different action.
        assertEquals(context.getString(R.string.clear_album_art), shadowOf(menu).getItems()[6].toString());
        shadowOf(menu).clickOnItem(6);
        TabScreen.settle();

        // After clearing, both cells hold the very same placeholder drawable.
        assertSame(cellArt(grid, "Live at Home"), cellArt(grid, "Night Drive"));
        assertNull(AlbumArtHelper.getAlbumArt(context, null, id));
    }

    @Test
    public void artistPicturePickedFromTheWebSearchIsSaved() throws Exception {
        long id = id(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "The Wires");
        assertFalse(ArtworkHelper.hasArtistArt(id, "The Wires"));
        // As the artist list's "search the web" choice (request 29) opens it.
        Intent intent = new Intent(context, ArtistArtPickerActivity.class)
                .putExtra("artist", "The Wires").putExtra("artistid", id);
        // The web search for this artist is expected to return exactly one picture.
        pickFirstPicture(Robolectric.buildActivity(ArtistArtPickerActivity.class, intent).setup().get(), 1);

        assertTrue(ArtworkHelper.hasArtistArt(id, "The Wires"));
    }

    @Test
    public void genrePicturePickedFromTheGroupPhotosIsSaved() throws Exception {
        long id = id(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Rock");
        assertFalse(GenreArtwork.hasGenreArt("Rock"));
        // As the genre list's "search the web" choice (request 22) opens it.
        Intent intent = new Intent(context, GenreArtPickerActivity.class)
                .putExtra("genre", "Rock").putExtra("genreid", id);
        // As with the artist, one result is expected and the first one is picked.
        pickFirstPicture(Robolectric.buildActivity(GenreArtPickerActivity.class, intent).setup().get(), 1);

        assertTrue(GenreArtwork.hasGenreArt("Rock"));
    }

    @Test
    public void clearingRocksArtLeavesRockabillysArt() throws Exception {
        // The same picture is saved for two genres whose names share a prefix, so clearing one
        // must not match the other.
        File picture = server.find("Rock");
        assertTrue(GenreArtwork.saveGenreArtFromFile(context, "Rock", picture));
        assertTrue(GenreArtwork.saveGenreArtFromFile(context, "Rockabilly", picture));
        TabScreen genres = TabScreen.open("genretab", "genre_layout", "genrelist");
        // The selection's "manage art" (42), then the art menu's last choice, "clear".
        genres.longClick("Rock");
        genres.act(42);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The clear choice sits at position 4 in the genre art menu, and its label is checked
        // before the click.
        assertEquals(context.getString(R.string.clear_genre_art), shadowOf(menu).getItems()[4].toString());
        shadowOf(menu).clickOnItem(4);
        TabScreen.settle();

        assertFalse(GenreArtwork.hasGenreArt("Rock"));
        assertTrue("Rockabilly lost its art", GenreArtwork.hasGenreArt("Rockabilly"));
        // Beyond hasGenreArt, the picture itself must still load for the remaining genre.
        assertNotNull(GenreArtwork.getGenreArt("Rockabilly"));
    }

    @Test
    public void coverTakenFromTheSongsFolderIsSaved() throws Exception {
        long id = albumId("Night Drive");
        // The picture is placed as folder.png in the album's music folder. The finally block
        // removes it so the shared music directory is left as it was for other tests.
        File folder = new File(TestHost.musicDir(), "The Wires/Night Drive");
        File picture = new File(folder, "folder.png");
        Files.copy(server.find("Night Drive").toPath(), picture.toPath());
        try {
            // As the album list's "from the folder" choice (request 35) opens it.
            Intent intent = new Intent(context, ArtPickerActivity.class)
                    .putExtra("album", "Night Drive").putExtra("albumid", id).putExtra("source", 25421);
            pickFirstPicture(Robolectric.buildActivity(ArtPickerActivity.class, intent).setup().get(), 1);
        } finally {
            picture.delete();
        }

        assertNotNull(AlbumArtHelper.getAlbumArt(context, null, id));
    }

    @Test
    public void coverTakenFromTheEmbeddedPictureIsSaved() throws Exception {
        long id = albumId("First Steps");
        // As the album list's "embedded picture" choice (request 34) opens it.
        Intent intent = new Intent(context, ArtPickerActivity.class)
                .putExtra("album", "First Steps").putExtra("albumid", id).putExtra("source", 15421);
        // Two candidate pictures are expected from the songs of this album; the first is saved.
        pickFirstPicture(Robolectric.buildActivity(ArtPickerActivity.class, intent).setup().get(), 2);

        // The saved cover's width must be 96 pixels, the size of the first embedded picture
        // picked.
        assertEquals(96, AlbumArtHelper.getAlbumArt(context, null, id).getWidth());
    }

    @Test
    public void coverRotatedAndCroppedWithAFreeRatioIsSaved() throws Exception {
        long id = albumId("Night Drive");
        // A 160x120 landscape image is saved as the cover first, so the cropper has a known wide
        // picture to rotate.
        File wide = File.createTempFile("wide", ".png");
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(wide)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(AlbumArtHelper.saveAlbumArtFile(context, null, null, "Night Drive", id, wide));
        // As the album list's "crop" choice (request 73) opens it.
        Intent intent = new Intent(context, ArtCropperActivity.class)
                .putExtra("album", "Night Drive").putExtra("artist", "The Wires").putExtra("albumid", id);
        final ArtCropperActivity cropper = Robolectric.buildActivity(ArtCropperActivity.class, intent).setup().get();
        ToggleButton fixed = (ToggleButton) cropper.findViewById(R.id.fixedaspectratiotoggle);
        // performClick flips the toggle, so it is only clicked when checked, leaving the free
        // ratio in either case.
        if (fixed.isChecked()) {
            fixed.performClick();
        }
        cropper.findViewById(R.id.buttonrotate).performClick();
        // Idles so the rotation is applied before saving.
        ShadowLooper.idleMainLooper();
        // The confirming button is taken as the last sibling of the rotate button rather than by
        // id.
        ViewGroup buttons = (ViewGroup) cropper.findViewById(R.id.buttonrotate).getParent();
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        waitFor(() -> cropper.isFinishing());

        assertTrue(shadowOf(cropper).getResultIntent().getBooleanExtra("success", false));
        Bitmap saved = AlbumArtHelper.getAlbumArt(context, null, id);
        // The cover started 160 wide and 120 high; after one rotation with a free ratio, the saved
        // bitmap is expected to be taller than wide.
        assertTrue(saved.getHeight() > saved.getWidth());
    }

    @Test
    public void albumInfoShowsTheAlbumsText() throws Exception {
        // As the album list's "info" choice opens it.
        Intent intent = new Intent(context, AlbumGetInfoActivity.class).putExtra("album", "Night Drive")
                .putExtra("artist", "The Wires").putExtra("albumid", albumId("Night Drive"));
        final AlbumGetInfoActivity info = Robolectric.buildActivity(AlbumGetInfoActivity.class, intent).setup().get();
        final TextView description = (TextView) info.findViewById(R.id.description);
        // The text waited for is the album description served by ArtServer; the wait ends only
        // once the background fetch has filled the view.
        waitFor(() -> description.getText().toString().contains("recorded over one night in a rented studio"));
    }

    @Test
    public void artistInfoShowsTheArtistsText() throws Exception {
        // As the artist list's "info" choice opens it.
        Intent intent = new Intent(context, ArtistGetInfoActivity.class).putExtra("artist", "The Wires")
                .putExtra("artistid", id(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "The Wires"));
        final ArtistGetInfoActivity info = Robolectric.buildActivity(ArtistGetInfoActivity.class, intent).setup().get();
        final TextView description = (TextView) info.findViewById(R.id.description);
        // Same check for the artist's description.
        waitFor(() -> description.getText().toString().contains("short songs about cars and empty streets"));
    }

    @Test
    public void albumInfoThatFindsNothingShowsTheNotFoundDialog() throws Exception {
        Intent intent = new Intent(context, AlbumGetInfoActivity.class).putExtra("album", "Live at Home")
                .putExtra("artist", "The Wires").putExtra("albumid", albumId("Live at Home"));
        final AlbumGetInfoActivity info = Robolectric.buildActivity(AlbumGetInfoActivity.class, intent).setup().get();
        // Succeeds once a fragment tagged NotFoundFragment is added, which is how the missing
        // result is shown.
        waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("NotFoundFragment") != null);
    }

    @Test
    public void artServiceFetchesAMissingCover() throws Exception {
        final long id = albumId("Night Drive");
        // As the album grid asks for a cover it lacks, with art from the internet allowed.
        Intent intent = new Intent("com.tbig.lanbetor.albumartupdate").setClass(context, ArtworkService.class)
                .putExtra("albumid", id).putExtra("album", "Night Drive").putExtra("artist", "The Wires")
                .putExtra("internet", true);
        // Creates the service and delivers the intent with flags 0 and start id 1, as the system
        // would on startService.
        Robolectric.buildService(ArtworkService.class, intent).create().startCommand(0, 1);
        // The cover lookup becomes non-null only once the service has fetched and saved the
        // picture.
        waitFor(() -> AlbumArtHelper.getAlbumArt(context, null, id) != null);
        // The grids listening for the action then show it.
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tbig.lanbetor.albumartupdate", broadcast.getAction());
        // The default of -1 makes a broadcast without the albumid extra fail this check.
        assertEquals(id, broadcast.getLongExtra("albumid", -1));
    }
}
