/*
 * Checks the equalizer screen against the playback service's native effects while a sample song
 * plays, with DeviceEqualizerShadow providing the session equalizer and its presets. setUp binds
 * the service and starts the lowest-id song, so effects exist on a live audio session before the
 * activity opens. The helpers imitate user input: slider drags through the seek bar listener, knob
 * turns through touch events, and taps in the topmost dialog. Assertions read both the activity's
 * views and the effect objects: the session equalizer and EffectsManager's reverb, bass boost and
 * virtualizer.
 */
package com.lanbetor.music.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.MediaPlaybackServiceStub;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.R;
import com.lanbetor.music.host.DeviceEqualizerShadow;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The equalizer screen as the player opens it, on the native effects of the playback service
 * (the sound pack is not installed), while a sample song plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
public class EqualizerActivityTest {

    /**
     * The Robolectric application, set in setUp.
     */
    private Context context;

    @Before
    public void setUp() throws RemoteException {
        context = RuntimeEnvironment.getApplication();
        TestHost.setUp();
        playFirstSong(TestHost.bindPlaybackService());
    }

    /**
     * Opens a one-song queue through the service's binder interface, as a client would, and plays
     * it. Idling lets the service finish starting before the test continues.
     */
    private void playFirstSong(MediaPlaybackService service) throws RemoteException {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, null, null, "_id");
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        IPlaybackService binder = MediaPlaybackServiceStub.asInterface(service.onBind(new Intent(context, MediaPlaybackService.class)));
        binder.open(new long[] { id }, 0);
        binder.play();
        ShadowLooper.idleMainLooper();
    }

    /** The player's intent (MediaPlaybackActivity.openEqualizer). */
    private static ActivityController<EqualizerActivity> controller() {
        // fullscreen false matches what the player passes when it opens the equalizer.
        Intent intent = new Intent().putExtra("fullscreen", false)
                .setClass(RuntimeEnvironment.getApplication(), EqualizerActivity.class);
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        // Idles after setup so work the activity posts while starting is done before the test
        // looks at it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static EqualizerActivity open() {
        return controller().get();
    }

    /** The platform equalizer on the playback service's audio session. */
    private static Equalizer sessionEqualizer() {
        return DeviceEqualizerShadow.onSession(MediaPlaybackService.getAudioSessionId());
    }

    private static SeekBar slider(EqualizerActivity activity, int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /** Grabs the slider, moves it to value and lets go. */
    private static void drag(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // The progress is set before the listener is told the user changed it, so code reading
        // getProgress in the callback sees the new value.
        bar.setProgress(value);
        // fromUser is true, as in a real drag.
        listener.onProgressChanged(bar, value, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Turns the 48x48 rotary knob: from its rightmost point a quarter turn to its top. */
    private static void turnKnob(View knob, boolean up) {
        long t = SystemClock.uptimeMillis();
        // With the 48x48 knob centred at (24,24), turning up moves from (24,48) to (0,24) and
        // turning down goes the reverse way. All three events share one down time, 10 ms apart.
        float[] from = up ? new float[] { 24, 48 } : new float[] { 0, 24 };
        float[] to = up ? new float[] { 0, 24 } : new float[] { 24, 48 };
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the row with that text in the list of the dialog on top. */
    private static void pick(String item) {
        // Idling first makes the dialog opened by the preceding click the latest one.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(list.getAdapter().getItem(i))) {
                // A fresh row view is built from the adapter so the click carries a real view for
                // that position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError(item + " not listed");
    }

    /** Types the name into the save/rename dialog on top and confirms. */
    private static void enterName(String name) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.preset)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static short[] levels(Equalizer equalizer) {
        // Only bands 0 to 4 are read; the opening test expects the sixth band row to be hidden.
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++)
            levels[band] = equalizer.getBandLevel(band);
        return levels;
    }

    @Test
    public void opensWithTheDeviceBandsAndRange() {
        EqualizerActivity activity = open();

        assertFalse(activity.isFinishing());
        assertEquals("3.6K", ((TextView) activity.findViewById(R.id.eq_band4_freq)).getText().toString());
        // Flat bands sit at progress 1500, and a slider's progress minus 1500 is the band level in
        // the session equalizer, so dragging to 2500 gives 1000 and to 500 gives -1000.
        assertEquals("-15", ((TextView) activity.findViewById(R.id.eq_band1_minrange)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.eq_band6).getVisibility());
        assertEquals(1500, slider(activity, R.id.eq_band1_seekbar).getProgress());
        // No preset matches on first open, so the label reads Custom.
        assertEquals("Custom", activity.presetLabel.getText().toString());
    }

    @Test
    public void movingTwoBandsSetsTheSessionEqualizer() {
        EqualizerActivity activity = open();

        drag(slider(activity, R.id.eq_band1_seekbar), 2500);
        drag(slider(activity, R.id.eq_band3_seekbar), 500);

        assertArrayEquals(new short[] { 1000, 0, -1000, 0, 0 }, levels(sessionEqualizer()));
        // Band 1 was moved and its icon is selected, while the untouched band 2 is not.
        assertTrue(activity.findViewById(R.id.eq_band1_icon).isSelected());
        assertFalse(activity.findViewById(R.id.eq_band2_icon).isSelected());
    }

    @Test
    public void pickingAPresetLoadsItsBands() {
        EqualizerActivity activity = open();

        activity.presetLabel.performClick();
        pick("Rock");

        assertEquals("Rock", activity.presetLabel.getText().toString());
        // Rock's level for band 2 is 300, shown at progress 1500 + 300 = 1800. Rock is preset
        // index 1 after Normal, which is why PRESET_LEVELS[1] is compared.
        assertEquals(1500 + 300, slider(activity, R.id.eq_band2_seekbar).getProgress());
        assertArrayEquals(DeviceEqualizerShadow.PRESET_LEVELS[1], levels(sessionEqualizer()));
    }

    @Test
    public void savingTheBandsAddsAPreset() {
        EqualizerActivity activity = open();
        drag(slider(activity, R.id.eq_band1_seekbar), 2500);

        activity.findViewById(R.id.eq_save).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save dialog proposes a numbered default name, and confirming keeps it.
        assertEquals("Preset 1", ((EditText) dialog.findViewById(R.id.preset)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Preset 1", activity.presetLabel.getText().toString());
        // The device presets come first, then the saved ones.
        assertEquals(Arrays.asList("Normal", "Rock", "Preset 1"), Arrays.asList(activity.equalizer.getPresetNames()));
    }

    @Test
    public void renamingAPreset() {
        EqualizerActivity activity = open();
        // The preset is saved directly on the effect so the edit list has an entry without going
        // through the save dialog.
        activity.equalizer.savePreset("Mine");

        activity.findViewById(R.id.eq_edit).performClick();
        pick("Mine");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        enterName("Evening");

        assertEquals("Evening", activity.presetLabel.getText().toString());
        assertEquals(Arrays.asList("Evening"), Arrays.asList(activity.equalizer.getEditablePresetNames()));
    }

    @Test
    public void deletingAPreset() {
        EqualizerActivity activity = open();
        activity.equalizer.savePreset("Mine");

        activity.findViewById(R.id.eq_edit).performClick();
        pick("Mine");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        // Once the shown preset is deleted, the label falls back to Custom.
        assertEquals("Custom", activity.presetLabel.getText().toString());
        assertEquals(0, activity.equalizer.getEditablePresetNames().length);
    }

    @Test
    public void switchingTheReverbPreset() {
        EqualizerActivity activity = open();
        String[] names = activity.envEffect.getPresetNames();

        activity.envLabel.performClick();
        pick(names[3]);
        assertEquals(names[3], activity.envLabel.getText().toString());
        // The position picked in the name list is the reverb preset number that gets applied, here
        // 3 and then 0.
        assertEquals(3, EffectsManager.getReverb().getCurrentPreset());

        activity.envLabel.performClick();
        pick(names[0]);
        assertEquals(0, EffectsManager.getReverb().getCurrentPreset());
    }

    @Test
    public void turningTheBassBoostKnob() {
        EqualizerActivity activity = open();
        View knob = activity.findViewById(R.id.eq_bassboost);

        turnKnob(knob, true);
        // A quarter turn up gives a strength of 333 and switches the bass boost on; turning back
        // to 0 switches it off.
        assertEquals(333, EffectsManager.getBassBoost().getStrength());
        assertTrue(EffectsManager.getBassBoost().isEnabled());

        turnKnob(knob, false);
        assertEquals(0, EffectsManager.getBassBoost().getStrength());
        assertFalse(EffectsManager.getBassBoost().isEnabled());
    }

    @Test
    public void movingTheVirtualizer() {
        EqualizerActivity activity = open();

        drag(slider(activity, R.id.eq_virtualizer), 600);
        // The virtualizer strength equals the slider's progress, and 0 turns the effect off.
        assertEquals(600, EffectsManager.getVirtualizer().getStrength());
        assertTrue(EffectsManager.getVirtualizer().isEnabled());

        drag(slider(activity, R.id.eq_virtualizer), 0);
        assertFalse(EffectsManager.getVirtualizer().isEnabled());
    }

    @Test
    public void movingTheVolume() {
        EqualizerActivity activity = open();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        drag(slider(activity, R.id.eq_volumeboost), 1000);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(slider(activity, R.id.eq_volumeboost), 500);
        // A slider at 1000 gives the stream's maximum volume, and 500 gives half of it, rounded
        // down by integer division.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void switchingTheEqualizerOffAndOn() {
        EqualizerActivity activity = open();

        // The equalizer starts switched off, so the first click turns it on.
        activity.toggleButton.performClick();
        assertTrue(sessionEqualizer().getEnabled());
        activity.toggleButton.performClick();
        assertFalse(sessionEqualizer().getEnabled());
    }

    @Test
    public void settingsComeBackAfterLeavingAndTheNextServiceAppliesThem() throws RemoteException {
        ActivityController<EqualizerActivity> controller = controller();
        EqualizerActivity activity = controller.get();
        drag(slider(activity, R.id.eq_band1_seekbar), 2500);
        activity.equalizer.savePreset("Mine");
        activity.toggleButton.performClick();
        activity.envLabel.performClick();
        pick(activity.envEffect.getPresetNames()[3]);
        drag(slider(activity, R.id.eq_virtualizer), 600);
        turnKnob(activity.findViewById(R.id.eq_bassboost), true);
        // The activity is destroyed and a new service is bound, so anything still applied
        // afterwards must have been stored.
        controller.pause().stop().destroy();

        playFirstSong(TestHost.bindPlaybackService());
        // The first band's 2500 comes back as 1000 on the new session, and the enabled state
        // carries over.
        assertArrayEquals(new short[] { 1000, 0, 0, 0, 0 }, levels(sessionEqualizer()));
        assertTrue(sessionEqualizer().getEnabled());

        EqualizerActivity reopened = open();
        assertEquals(2500, slider(reopened, R.id.eq_band1_seekbar).getProgress());
        assertEquals("Mine", reopened.presetLabel.getText().toString());
        assertTrue(reopened.toggleButton.isChecked());
        assertEquals(activity.envEffect.getPresetNames()[3], reopened.envLabel.getText().toString());
        assertEquals(600, slider(reopened, R.id.eq_virtualizer).getProgress());
        assertEquals(333, EffectsManager.getBassBoost().getStrength());
    }

    @Test
    public void aChosenSoundPackThatIsNotInstalledFallsBackToTheNativeEqualizer() {
        // commit writes the preference synchronously, so the activity reads it when it opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_dsp_pack", true).commit();

        EqualizerActivity activity = open();

        assertFalse(activity.isFinishing());
        assertTrue(activity.equalizer instanceof NativeEqualizerEffect);
        // The missing sound pack is expected to switch the setting back off as well as fall back
        // to NativeEqualizerEffect.
        assertFalse(PlayerSettings.create(context).isUseDspPack());
    }
}
