/*
 * Checks that an audio GET_CONTENT intent resolves to MusicPicker through the manifest, then
 * drives the picker as a user would: read the sorted rows, switch the sort from the options menu,
 * pick a row and confirm. The chosen result is checked by querying its URI back through the
 * content resolver. Screens.settle() follows every step that starts background loading, so the
 * list holds the new rows before they are read.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.track.MusicPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** The song titles of the list's rows, in order. */
    private static List<String> titles(ListView list) {
        // Only rows the list has already laid out as child views are read, so a title that falls
        // off screen would be missing from the result.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(Screens.texts(list.getChildAt(i).findViewById(R.id.line1)).get(0));
        }
        return titles;
    }

    @Test
    public void getContentForAudioOpensThePickerWhichSortsAndReturnsTheChosenSong() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MusicPicker.class.getName(), resolved.activityInfo.name);

        MusicPicker picker = Robolectric.buildActivity(MusicPicker.class,
                intent.setClassName(RuntimeEnvironment.getApplication(), resolved.activityInfo.name)).setup().get();
        Screens.settle();
        ListView list = picker.getListView();
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Quiet River", "Static"), titles(list));

        shadowOf(picker).clickMenuItem(3); // sort by artist
        Screens.settle();
        assertEquals(Arrays.asList("Morning Light", "Quiet River", "Static", "Night Drive"), titles(list));

        // Position 3 is the fourth row after the artist sort, Night Drive, and that is the song
        // the result URI must name.
        list.performItemClick(list.getChildAt(3), 3, list.getAdapter().getItemId(3));
        Screens.settle();
        picker.findViewById(R.id.ok).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri chosen = shadowOf(picker).getResultIntent().getData();
        // Only the title column of the returned URI is read. An empty cursor would mean the URI
        // names no song, and the assertion message then prints the URI.
        Cursor c = picker.getContentResolver().query(chosen, new String[] { MediaStore.Audio.Media.TITLE },
                null, null, null);
        assertTrue(chosen.toString(), c.moveToFirst());
        assertEquals("Night Drive", c.getString(0));
        c.close();
    }
}
