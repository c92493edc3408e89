/*
 * Checks the video side of the app under Robolectric against two copies of one sample video placed
 * in a Movies folder: the list row's text, the details dialog, starting the player, its scaling
 * choice, moving on to the next video at completion, and deletion. Each test reaches the folder
 * the same way: VideoBrowserActivity is started, the intent it launches builds BrowsingActivity,
 * and the "Movies" row is tapped. The helpers find rows by their visible text and follow every
 * action with idle(), so that delayed main-looper tasks have run before anything is asserted. The
 * movies field is kept so the deletion test can check the folder's files directly.
 */
package com.lanbetor.music.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.R;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.widgets.StretchVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Kept after setUp so the deletion test can list the files that remain on storage.
     */
    private File movies;

    /** The sample video, and a copy of it, in the Movies folder of the device's storage. */
    @Before
    public void setUp() throws Exception {
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // Both copies come from one file, so the two videos differ only in name; "Test Pattern"
        // sorts before "Zoom Pattern", which is why the tests find them at rows 1 and 2.
        File sample = new File(TestHost.musicDir(), "Videos/Test Pattern.mp4");
        Files.copy(sample.toPath(), new File(movies, "Test Pattern.mp4").toPath());
        Files.copy(sample.toPath(), new File(movies, "Zoom Pattern.mp4").toPath());
        TestHost.setUp(movies);
        TestHost.bindPlaybackService();
    }

    private static void idle() throws InterruptedException {
        // Each round sleeps 30 ms for other threads and then runs main-looper tasks due within the
        // next 500 ms of looper time, so ten rounds cover tasks posted up to about five seconds
        // ahead.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /** The browser as VideoBrowserActivity opens it, on the video tab (at the storage's top). */
    private static BrowsingActivity openVideoTab() throws Exception {
        Activity start = Robolectric.buildActivity(VideoBrowserActivity.class).setup().get();
        // BrowsingActivity is built from the very intent VideoBrowserActivity started, so it gets
        // the same extras it would get on a device.
        Intent next = shadowOf(start).getNextStartedActivity();
        BrowsingActivity browser = Robolectric.buildActivity(BrowsingActivity.class, next).setup().get();
        idle();
        return browser;
    }

    private static List<String> texts(View v, List<String> out) {
        // isShown() also requires every ancestor to be visible, so hidden views add no text;
        // collection is depth-first in child order, which keeps each row's texts in layout order.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the row showing the text. */
    private static void click(ListView list, String text) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
                // Child indexes count only the rows on screen, so the first visible position is
                // added to get the adapter position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        // The failure message lists every text the list shows, making a misnamed row easy to spot.
        throw new AssertionError("no row " + text + " in " + texts(list, new ArrayList<String>()));
    }

    private static VideoListFragment videoTab(BrowsingActivity browser) {
        return (VideoListFragment) browser.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
    }

    /** The video tab, inside the Movies folder. */
    private static VideoListFragment openMovies() throws Exception {
        VideoListFragment tab = videoTab(openVideoTab());
        click(tab.getListView(), "Movies");
        return tab;
    }

    /** Long-presses the row showing the text, then taps the item of the selection's action bar. */
    private static void selectAndChoose(VideoListFragment tab, String text, int itemId) throws Exception {
        ListView list = tab.getListView();
        int i = 0;
        // Only the rows on screen are searched; the long press must start the fragment's action
        // mode, because actionMode is used right after it.
        while (!texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
            i++;
        }
        int position = list.getFirstVisiblePosition() + i;
        // The long-click listener is called directly rather than through a touch gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), position,
                list.getItemIdAtPosition(position));
        idle();
        tab.actionModeCallback.onActionItemClicked(tab.actionMode, tab.actionMode.getMenu().findItem(itemId));
        idle();
    }

    /** The player as the tab starts it. */
    private static VideoPlayerActivity player(VideoListFragment tab) throws Exception {
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        // Fails early if the tab started some other activity before the player's intent is used.
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        idle();
        return player;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // The view passed in is checked before its children, and the first match in depth-first
        // order wins; null means no match.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The height the video view takes on a 480x800 screen, once the video's 96x64 size is known. */
    private static int measuredHeight(StretchVideoView view) throws Exception {
        // The video's 96x64 size is written into VideoView's private fields so that measuring can
        // account for the picture's shape, as the loaded video would on a device.
        for (String field : new String[] { "mVideoWidth", "mVideoHeight" }) {
            java.lang.reflect.Field size = VideoView.class.getDeclaredField(field);
            size.setAccessible(true);
            size.setInt(view, field.equals("mVideoWidth") ? 96 : 64);
        }
        // With the width fixed at 480, keeping the 96x64 shape gives 480 * 64 / 96 = 320; filling
        // the screen gives 800.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        return view.getMeasuredHeight();
    }

    /** The content URI of the video in the list's row (row 0 is the parent folder). */
    private static String videoUri(ListView list, int position) {
        // Column 1 of the row's cursor is read as the video's id and appended to the external
        // video content URI, the same form the player's URI is compared against.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + ((Cursor) list.getItemAtPosition(position)).getLong(1);
    }

    private static String shownText(View v) {
        return String.join("|", texts(v, new ArrayList<String>()));
    }

    @Test
    public void theVideoTabListsTheVideoWithItsDuration() throws Exception {
        String rows = shownText(openMovies().getListView());
        // Texts are joined with "|", so the expected string is the title, the detail line (which
        // itself contains " | ") and the duration as consecutive visible text views of one row.
        assertTrue(rows, rows.contains("Test Pattern|mp4 | 10.1 KB | 96x64|0:02"));
    }

    @Test
    public void detailsShowTheVideosSizeAndResolution() throws Exception {
        VideoListFragment tab = openMovies();
        // Child 1 is the first video, since child 0 is the parent-folder row.
        View row = tab.getListView().getChildAt(1);
        ((VideoViewHolder) row.getTag()).badge.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(
                menu.getMenu().findItem(VideoListFragment.VIDEO_MENU_SHOW_DETAILS));
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("10.1 KB", ((TextView) details.findViewById(R.id.get_details_size)).getText().toString());
        assertEquals("96x64", ((TextView) details.findViewById(R.id.get_details_resolution)).getText().toString());
    }

    @Test
    public void theVideoPlaysAndTheScalingChoiceChangesTheViewsMode() throws Exception {
        VideoListFragment tab = openMovies();
        click(tab.getListView(), "Test Pattern");
        VideoPlayerActivity player = player(tab);
        ShadowVideoView video = shadowOf((VideoView) player.surfaceView);
        assertEquals(videoUri(tab.getListView(), 1), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Menu item 78 is expected to open a dialog whose list holds the scaling choices.
        shadowOf(player).clickMenuItem(78);
        idle();
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Choice 0 starts out checked, and the view then keeps the picture's shape: 320 high on
        // the 480-wide screen.
        assertEquals(0, options.getCheckedItemPosition());
        assertEquals(320, measuredHeight(player.surfaceView));
        options.performItemClick(options.getChildAt(1), 1, options.getItemIdAtPosition(1));
        idle();
        // Stretched over the whole screen instead of keeping the 96x64 picture's shape.
        assertEquals(800, measuredHeight(player.surfaceView));
    }

    @Test
    public void atItsEndTheNextVideoInTheListStarts() throws Exception {
        // The preference is committed before the browser opens so the player finds it set when a
        // video ends.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("play_next_video", true).commit();
        VideoListFragment tab = openMovies();
        ListView list = tab.getListView();
        click(list, "Test Pattern");
        VideoPlayerActivity player = player(tab);
        ShadowVideoView video = shadowOf((VideoView) player.surfaceView);
        assertEquals(videoUri(list, 1), video.getVideoURIString());

        // Completion is raised by calling the listener the player registered on the view, as the
        // end of playback would.
        video.getOnCompletionListener().onCompletion(null);

        // The player should now hold the video from the list's next row and be starting it.
        assertEquals(videoUri(list, 2), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void deletingAVideoAfterConfirmationRemovesItFromTheTab() throws Exception {
        VideoListFragment tab = openMovies();
        // The row is found by its detail line rather than its title.
        selectAndChoose(tab, "mp4 | 10.1 KB | 96x64", VideoListFragment.VIDEO_MENU_DELETE_ITEM);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation must name the chosen video before anything is removed.
        assertTrue(shownText(confirm.getWindow().getDecorView()).contains("Test Pattern"));
        // getCount() includes the parent-folder row, so subtracting one leaves the number of
        // videos.
        assertEquals(2, tab.getListView().getCount() - 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, tab.getListView().getCount() - 1);
        // The file must be gone from storage as well as from the list, leaving only the other
        // copy.
        assertEquals("[Zoom Pattern.mp4]", Arrays.toString(movies.list()));
    }
}
