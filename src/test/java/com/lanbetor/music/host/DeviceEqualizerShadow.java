/*
 * Host stand-in, not part of the app: the equalizer of a device. Robolectric's ShadowEqualizer
 * knows only its band count (5) and has no level range, centre frequencies or presets; this one
 * answers them as a device's equalizer would (range -1500..1500 mB, five bands at 60 Hz to 14 kHz,
 * the presets "Normal" and "Rock"), choosing a preset sets its band levels, and onSession() gives
 * the equalizer last made on an audio session.
 * Use it with @Config(shadows = DeviceEqualizerShadow.class).
 */
package com.lanbetor.music.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends ShadowEqualizer {

    public static final short MIN_LEVEL = -1500;
    public static final short MAX_LEVEL = 1500;
    public static final int[] CENTER_FREQS = { 60000, 230000, 910000, 3600000, 14000000 };
    public static final String[] PRESETS = { "Normal", "Rock" };
    public static final short[][] PRESET_LEVELS = { { 300, 0, 0, 0, 300 }, { 500, 300, -100, 300, 500 } };

    private static final Map<ByteBuffer, ByteBuffer> DEVICE = new HashMap<>();

    private static final Map<Integer, Equalizer> SESSIONS = new HashMap<>();

    @RealObject
    private Equalizer realEqualizer;

    /** The equalizer last made on that audio session, or null. */
    public static Equalizer onSession(int audioSession) {
        return SESSIONS.get(audioSession);
    }

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        SESSIONS.put(audioSession, realEqualizer);
        Shadow.invokeConstructor(Equalizer.class, realEqualizer, ClassParameter.from(int.class, priority),
                ClassParameter.from(int.class, audioSession));
    }

    static {
        DEVICE.put(key(Equalizer.PARAM_LEVEL_RANGE),
                ByteBuffer.wrap(concat(AudioEffect.shortToByteArray(MIN_LEVEL), AudioEffect.shortToByteArray(MAX_LEVEL))));
        for (int band = 0; band < CENTER_FREQS.length; band++) {
            DEVICE.put(key(Equalizer.PARAM_CENTER_FREQ, band), ByteBuffer.wrap(AudioEffect.intToByteArray(CENTER_FREQS[band])));
            DEVICE.put(key(Equalizer.PARAM_BAND_LEVEL, band), ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
        }
        DEVICE.put(key(Equalizer.PARAM_GET_NUM_OF_PRESETS),
                ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESETS.length)));
        for (int i = 0; i < PRESETS.length; i++) {
            DEVICE.put(key(Equalizer.PARAM_GET_PRESET_NAME, i), ByteBuffer.wrap((PRESETS[i] + "\0").getBytes()));
        }
    }

    private static ByteBuffer key(int... params) {
        ByteBuffer buffer = ByteBuffer.allocate(params.length * 4).order(ByteOrder.nativeOrder());
        for (int p : params) {
            buffer.putInt(p);
        }
        return ByteBuffer.wrap(buffer.array());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer value = DEVICE.get(parameter);
        return value != null ? Optional.of(value) : super.getDefaultParameter(parameter);
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        if (status == 0 && ByteBuffer.wrap(param, 0, psize).equals(key(Equalizer.PARAM_CURRENT_PRESET))) {
            short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++) {
                byte[] bandParam = key(Equalizer.PARAM_BAND_LEVEL, band).array();
                super.native_setParameter(bandParam.length, bandParam, 2, AudioEffect.shortToByteArray(levels[band]));
            }
        }
        return status;
    }
}
