/*
 * Exercises the now-playing screen against the playback service on a fresh copy of the sample
 * songs per test, so tag edits and deletions touch only the copy. setUp queues all songs from the
 * first and starts playback; open builds and resumes the activity and runs the main looper once.
 * The screen changes songs and loads ratings, art and lyrics in the background and animates its
 * panel, so tests wait with await, which polls a condition while running the looper, or with
 * settle, which steps the panel's scroll. The tests cover shown fields, transport buttons,
 * seeking, modes, rating, swiping, the sleep timer, lyrics, sharing, playlists, deletion, details,
 * equalizer, tag editor, the queue panel, placeholder art, held buttons and VIEW intents for
 * files, media rows and other apps' providers.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.track.DisplayLyricsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/** The now-playing screen, opened as the browser's now-playing bar opens it, on a copy of the sample songs. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File musicDir;
    private MediaPlaybackService service;

    @Before
    public void setUp() throws Exception {
        musicDir = tmp.newFolder("music");
        Path from = TestHost.musicDir().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields each directory before its contents, so directories exist before
            // files are copied into them.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = musicDir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        TestHost.setUp(musicDir);
        service = TestHost.bindPlaybackService();
        // Every song is queued starting at index 0, so the screen opens on the first song.
        service.open(MusicUtils.getAllSongs(RuntimeEnvironment.getApplication(), null), 0);
        service.play();
    }

    private MediaPlaybackActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        MediaPlaybackActivity activity = Robolectric.buildActivity(MediaPlaybackActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private MediaPlaybackActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MediaPlaybackActivity.class));
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen's background executors, then runs what they posted. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 5 s of real time, running the looper between checks; one
        // more idle after the loop, then the check fails with "timed out" if still false.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertTrue("timed out", done.call());
    }

    /** Runs the frames the panel's slide animation asks for, as drawing would. */
    private static void settle(View panel) {
        // 100 steps of 16 ms give 1.6 s of looper time; computeScroll is called on each step to
        // advance the panel's scroller, work normally done when the view draws.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
        idle();
    }

    private static String text(MediaPlaybackActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // At (1, 1), just inside the view's corner.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void tapUp(View v) {
        long t = SystemClock.uptimeMillis();
        // Only an up event, ending a press begun by setPressed and performLongClick, which send no
        // touch events.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private void selectOverflow(MediaPlaybackActivity a, int itemId) {
        // Opens the overflow popup; the item is then passed to the popup's listener, as a
        // selection by the user would be.
        a.findViewById(a.nowPlayingIds.overflowButton).performClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertNotNull(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    @Test
    public void showsTitleArtistAlbumTimesAndTrackNumber() {
        MediaPlaybackActivity a = open();
        assertEquals(service.getTrackName(), text(a, a.nowPlayingIds.title));
        assertEquals(service.getArtistName(), text(a, a.nowPlayingIds.artist));
        assertEquals(service.getAlbumName(), text(a, a.nowPlayingIds.album));
        // duration() is in milliseconds and the time string takes seconds.
        assertEquals(MusicUtils.makeTimeString(a, service.duration() / 1000), text(a, a.nowPlayingIds.totalTime));
        assertEquals(MusicUtils.makeTimeString(a, 0), text(a, a.nowPlayingIds.currentTime));
        // The queue starts at the first song, so the track number text begins with 1.
        assertTrue(text(a, a.nowPlayingIds.trackNum).startsWith("1"));
        // The pager has one page per queued song.
        assertEquals(service.getQueueSize(), a.viewPager.getAdapter().getCount());
    }

    @Test
    public void playPauseButtonPausesAndResumes() {
        MediaPlaybackActivity a = open();
        View play = a.findViewById(a.nowPlayingIds.pauseButton);
        // The button's selected state follows whether the service is playing.
        assertTrue(play.isSelected());
        play.performClick();
        idle();
        assertFalse(service.isPlaying());
        assertFalse(play.isSelected());
        play.performClick();
        idle();
        assertTrue(service.isPlaying());
        assertTrue(play.isSelected());
    }

    @Test
    public void nextAndPreviousChangeTheSongShown() throws Exception {
        MediaPlaybackActivity a = open();
        String first = service.getTrackName();
        a.findViewById(a.nowPlayingIds.nextButton).performClick();
        // The song changes asynchronously, so both the service position and the shown title are
        // awaited.
        await(() -> service.getQueuePosition() == 1
                && service.getTrackName().equals(text(a, a.nowPlayingIds.title)));
        assertNotEquals(first, text(a, a.nowPlayingIds.title));
        a.findViewById(a.nowPlayingIds.prevButton).performClick();
        await(() -> service.getQueuePosition() == 0 && first.equals(text(a, a.nowPlayingIds.title)));
    }

    @Test
    public void seekBarMovesThePlaybackPosition() {
        MediaPlaybackActivity a = open();
        SeekBar bar = (SeekBar) a.findViewById(a.nowPlayingIds.seekBar);
        // The listener is driven by hand in the order a drag sends: start, a change from the user,
        // stop.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(500);
        l.onProgressChanged(bar, 500, true);
        l.onStopTrackingTouch(bar);
        idle();
        // The test expects progress 500 to be half the song; the position may differ from half by
        // up to 1000 ms.
        long half = service.duration() / 2;
        assertEquals(half, service.position(), 1000);
        assertEquals(MusicUtils.makeTimeString(a, half / 1000), text(a, a.nowPlayingIds.currentTime));
    }

    @Test
    public void repeatAndShuffleButtonsCycleTheModes() {
        MediaPlaybackActivity a = open();
        View repeat = a.findViewById(a.nowPlayingIds.repeatButton);
        View shuffle = a.findViewById(a.nowPlayingIds.shuffleButton);
        // Taps go through touch events; the asserted cycle is repeat 2 then 1, and turning shuffle
        // to 1 also sets repeat to 2.
        tap(repeat);
        assertEquals(2, service.getRepeatMode());
        tap(repeat);
        assertEquals(1, service.getRepeatMode());
        tap(shuffle);
        assertEquals(1, service.getShuffleMode());
        assertEquals(2, service.getRepeatMode());
        tap(shuffle);
        assertEquals(0, service.getShuffleMode());
    }

    @Test
    public void ratingIsStoredAndShownAgain() throws Exception {
        MediaPlaybackActivity a = open();
        RatingBar bar = (RatingBar) a.findViewById(a.nowPlayingIds.ratingBar);
        // The listener is called by hand with fromUser true, as for a change by the user.
        bar.setRating(4);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        await(() -> service.getRating() == 4);

        // A second activity reads the rating again; it arrives asynchronously, hence the await.
        MediaPlaybackActivity again = open();
        RatingBar shown = (RatingBar) again.findViewById(again.nowPlayingIds.ratingBar);
        await(() -> shown.getRating() == 4f);
    }

    @Test
    public void swipingThePagerWithATransformerPlaysTheNextSong() throws Exception {
        // Committed before open, so the pager is built with this swipe effect.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("player_swipe_effect", "player_swipe_cubeOut").commit();
        MediaPlaybackActivity a = open();
        // Moving the pager to page 1 has to move the service to queue position 1.
        a.viewPager.setCurrentItem(1);
        await(() -> service.getQueuePosition() == 1
                && service.getTrackName().equals(text(a, a.nowPlayingIds.title)));
    }

    @Test
    public void sleepTimerStopsPlayback() {
        MediaPlaybackActivity a = open();
        // Menu item 50 opens a dialog whose positive button accepts its value.
        shadowOf(a).clickMenuItem(50);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(service.getSleepTimer() > 0);
        // Looper time advances by the timer value times 60,000 plus one second, the multiplication
        // reading the value as minutes; a value of 30 gives 1,801,000 ms.
        ShadowLooper.idleMainLooper(service.getSleepTimer() * 60000L + 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(service.isPlaying());
    }

    @Test
    public void lyricsEmbeddedInTheSongAreShown() throws Exception {
        // The lyrics tag is written into the copied file the service is playing.
        AudioFile f = AudioFileIO.read(new File(service.getFilePath()));
        f.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "la la land");
        f.commit();
        MediaPlaybackActivity a = open();
        a.findViewById(a.nowPlayingIds.viewLyricsIcon).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayLyricsActivity.class.getName(), next.getComponent().getClassName());
        // The shadow records the start without launching, so the lyrics activity is built from
        // that intent.
        DisplayLyricsActivity lyrics = Robolectric.buildActivity(DisplayLyricsActivity.class, next).setup().get();
        await(() -> {
            // The lyrics are expected in a WebView that is the first child of the content frame.
            android.webkit.WebView w = (android.webkit.WebView) ((android.view.ViewGroup) lyrics.findViewById(android.R.id.content)).getChildAt(0);
            return shadowOf(w).getLastLoadDataWithBaseURL() != null
                    && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("la la land");
        });
    }

    @Test
    public void shareOffersTheSongAndOpensTheChooser() throws Exception {
        MediaPlaybackActivity a = open();
        a.findViewById(a.nowPlayingIds.shareIcon).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The last row of the share dialog is the one clicked.
        int rows = dialog.getListView().getAdapter().getCount();
        shadowOf(dialog).clickOnItem(rows - 1);
        idle();
        // The chooser is started asynchronously, so the test waits until one is recorded.
        await(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null;
        });
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(service.getTrackName()));
    }

    @Test
    public void addToPlaylistPutsTheSongInTheChosenPlaylist() {
        MediaPlaybackActivity a = open();
        long id = service.getTrackId();
        a.findViewById(a.nowPlayingIds.addToIcon).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int row = -1;
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // Each row is matched by its item's string form; when several match, the last one is
            // taken.
            if (String.valueOf(dialog.getListView().getAdapter().getItem(i)).contains("Road Trip")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        shadowOf(dialog).clickOnItem(row);
        idle();
        // First the playlist's id by name, then its members in play order.
        Cursor c = a.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "name=?", new String[] { "Road Trip" }, null);
        c.moveToFirst();
        long playlist = c.getLong(0);
        c.close();
        c = a.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                new String[] { "audio_id" }, null, null, "play_order");
        boolean found = false;
        while (c.moveToNext()) {
            // Any member row with the track's id sets found.
            found |= c.getLong(0) == id;
        }
        c.close();
        assertTrue(found);
    }

    @Test
    public void deleteAfterConfirmationRemovesTheSong() throws Exception {
        MediaPlaybackActivity a = open();
        long id = service.getTrackId();
        String path = service.getFilePath();
        // Overflow item 10 asks for confirmation before deleting.
        selectOverflow(a, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs in the background; once the file is gone, the media row must also be gone.
        await(() -> !new File(path).exists());
        Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "_id=" + id, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void songDetailsShowTheSong() {
        MediaPlaybackActivity a = open();
        selectOverflow(a, 55);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        // The anonymous ArrayList fills itself through findViewsWithText in its initializer; a
        // size above zero means some view in the dialog shows the title.
        assertTrue(new java.util.ArrayList<View>() {{
            content.findViewsWithText(this, service.getTrackName(), View.FIND_VIEWS_WITH_TEXT);
        }}.size() > 0);
    }

    @Test
    public void equalizerMenuItemOpensTheEqualizer() {
        MediaPlaybackActivity a = open();
        // The handler is called directly with id 48, wrapped as the ActionBarSherlock menu item
        // type the activity takes.
        a.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
                new org.robolectric.fakes.RoboMenuItem(48)));
        Intent eq = shadowOf(a).getNextStartedActivity();
        assertEquals(com.lanbetor.music.equalizer.EqualizerActivity.class.getName(), eq.getComponent().getClassName());
    }

    @Test
    public void tagEditorOpensForTheSong() {
        MediaPlaybackActivity a = open();
        long id = service.getTrackId();
        selectOverflow(a, 36);
        // The editor is started for a result, so it is read from that record.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(com.lanbetor.music.tageditor.EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("trackid", -1));
    }

    @Test
    public void fileUriOpensAndPlaysThatSong() {
        File song = new File(musicDir, "The Wires/Live at Home/01 Static.mp3");
        // The explicit class makes the file URI go straight to the player.
        MediaPlaybackActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song))
                .setClass(RuntimeEnvironment.getApplication(), MediaPlaybackActivity.class));
        assertTrue(service.isPlaying());
        assertEquals("Static", service.getTrackName());
        assertEquals("Static", text(a, a.nowPlayingIds.title));
    }
    @Test
    public void queuePanelShowsTheQueueAndATapPlaysAnotherSong() throws Exception {
        MediaPlaybackActivity a = open();
        // 300 ms of looper time pass before the panel is expanded.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        a.panelController.expand();
        settle(a.findViewById(a.nowPlayingIds.slidingPanel));
        assertTrue(a.panelController.isExpanded());
        android.widget.ListView list = (android.widget.ListView) a.trackListFragment.getView().findViewById(android.R.id.list);
        // Header views are not queue entries, so they are subtracted from the row count.
        assertEquals(service.getQueueSize(), list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Clicking adapter position 2 has to move the service to queue position 2.
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        await(() -> service.getQueuePosition() == 2
                && service.getTrackName().equals(text(a, a.nowPlayingIds.title)));
    }
    @Test
    public void inTheQueuePanelADragMovesASongAndASwipeRemovesOne() throws Exception {
        MediaPlaybackActivity a = open();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        a.panelController.expand();
        settle(a.findViewById(a.nowPlayingIds.slidingPanel));
        com.mobeta.android.dslv.DragSortListView list = (com.mobeta.android.dslv.DragSortListView)
                a.trackListFragment.getView().findViewById(android.R.id.list);
        long[] before = service.getQueueIds();
        // Moving index 1 to 3 turns [a, b, c, d] into [a, c, d, b]: before[1] ends at 3 and
        // before[2] at 1.
        list.moveItem(1, 3);
        idle();
        long[] moved = service.getQueueIds();
        assertEquals(before[1], moved[3]);
        assertEquals(before[2], moved[1]);
        // Removes index 2, which after the move holds moved[2]; the queue shrinks by one and that
        // id is gone.
        list.removeItem(2);
        idle();
        assertEquals(before.length - 1, service.getQueueSize());
        assertEquals(before.length - 1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertFalse(java.util.Arrays.stream(service.getQueueIds()).anyMatch(id -> id == moved[2]));
    }
    @Test
    public void aSongWithoutArtShowsThePlaceholder() throws Exception {
        MediaPlaybackActivity a = open();
        int page = a.viewPager.getCurrentItem();
        // instantiateItem returns the fragment for the current page; the first child of its root
        // view is the art image.
        android.widget.ImageView art = (android.widget.ImageView) ((android.view.ViewGroup) ((android.support.v4.app.Fragment)
                a.pagerAdapter.instantiateItem(a.viewPager, page)).getView()).getChildAt(0);
        // Waits until the art cache has an entry for the track, so the image shown is the final
        // one.
        await(() -> com.lanbetor.music.artwork.ArtworkCache2.getCached(service.getTrackId()) != null);
        // The drawable must come from the unknown-album placeholder resource.
        assertEquals(R.drawable.albumart_unknown, shadowOf(art.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, art.getVisibility());
    }

    /** The sample songs last about two seconds, so a held button seeks across into the neighbouring song. */
    @Test
    public void holdingNextFastForwardsAndHoldingPreviousRewinds() {
        MediaPlaybackActivity a = open();
        View next = a.findViewById(a.nowPlayingIds.nextButton);
        // setPressed plus performLongClick start the hold; 350 ms of looper time pass, then the
        // press is released with setPressed(false) and a lone up event.
        next.setPressed(true);
        next.performLongClick();
        ShadowLooper.idleMainLooper(350, java.util.concurrent.TimeUnit.MILLISECONDS);
        next.setPressed(false);
        tapUp(next);
        int forward = service.getQueuePosition();
        // The seek must have crossed into a later song, with the title following it.
        assertTrue("at " + forward, forward > 0);
        assertEquals(service.getTrackName(), text(a, a.nowPlayingIds.title));

        View prev = a.findViewById(a.nowPlayingIds.prevButton);
        prev.setPressed(true);
        prev.performLongClick();
        ShadowLooper.idleMainLooper(350, java.util.concurrent.TimeUnit.MILLISECONDS);
        prev.setPressed(false);
        tapUp(prev);
        // Holding previous must land on an earlier song than forward.
        assertTrue("at " + service.getQueuePosition(), service.getQueuePosition() < forward);
        assertEquals(service.getTrackName(), text(a, a.nowPlayingIds.title));
    }

    /** Another app's VIEW of an audio URI, started where the package manager resolves it. */
    private MediaPlaybackActivity openView(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
        // Resolves through the manifest's intent filters, so the assertion checks that the player
        // handles a VIEW of audio/mpeg.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(MediaPlaybackActivity.class.getName(), target.activityInfo.name);
        // The component found by the resolver is set on the intent before it is opened.
        return open(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    @Test
    public void contentUriOpensAndPlaysThatSong() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "title=?",
                new String[] { "Static" }, null);
        c.moveToFirst();
        // A media content URI built from the row id of the song titled Static.
        Uri song = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        c.close();
        MediaPlaybackActivity a = openView(song);
        assertTrue(service.isPlaying());
        assertEquals("Static", text(a, a.nowPlayingIds.title));
    }

    @Test
    public void aFileManagersViewOfASongFilePlaysThatSong() {
        MediaPlaybackActivity a = openView(Uri.fromFile(new File(musicDir, "The Wires/Live at Home/01 Static.mp3")));
        assertTrue(service.isPlaying());
        assertEquals("Static", text(a, a.nowPlayingIds.title));
    }

    @Test
    public void anotherAppsProviderUriPlaysTheFileItsRowNames() {
        final File song = new File(musicDir, "The Wires/Live at Home/01 Static.mp3");
        // Another app's provider (a file manager's), whose rows give the file of each item in _data.
        ShadowContentResolver.registerProviderInternal("org.example.files", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // The cursor uses the caller's projection, and addRow needs one value per column,
                // so only a two-column query is answered, with the file path second.
                MatrixCursor rows = new MatrixCursor(projection);
                rows.addRow(new Object[] { 1, song.getPath() });
                return rows;
            }
            @Override public String getType(Uri uri) { return "audio/mpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        MediaPlaybackActivity a = openView(Uri.parse("content://org.example.files/items/1"));
        assertTrue(service.isPlaying());
        assertEquals("Static", text(a, a.nowPlayingIds.title));
    }

    @Test
    public void anotherAppsProviderUriWithoutAFileColumnPlaysTheUriItself() {
        final Uri item = Uri.parse("content://org.example.share/items/1");
        // A sharing app's provider, whose rows give only a display name and no _data.
        ShadowContentResolver.registerProviderInternal("org.example.share", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // Only a display-name column, so there is no file path for the player to take.
                MatrixCursor rows = new MatrixCursor(new String[] { "_display_name" });
                rows.addRow(new Object[] { "Static.mp3" });
                return rows;
            }
            @Override public String getType(Uri uri) { return "audio/mpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // ShadowMediaPlayer must know a data source before it can be prepared; MediaInfo(3000, 0)
        // gives a 3 s duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), item),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        openView(item);
        // The service's path equals the URI string, showing that the URI itself was played.
        assertEquals(item.toString(), service.getFilePath());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aFileThatNoSongHasIsHandedToTheServiceByItsPath() throws Exception {
        File other = tmp.newFile("Recording.mp3");
        // newFile already created an empty file, so REPLACE_EXISTING lets the copy overwrite it.
        Files.copy(new File(musicDir, "The Wires/Live at Home/01 Static.mp3").toPath(), other.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Media info for this file, keyed by its path, since the file lies outside the library.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        openView(Uri.fromFile(other));
        assertEquals(other.getPath(), service.getFilePath());
        assertTrue(service.isPlaying());
    }
}
