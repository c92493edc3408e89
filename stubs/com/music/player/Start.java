package com.music.player;

import android.content.Context;

/**
 * Stand-in for an outside SDK that the launcher activity starts; the SDK itself can't be had.
 * It does nothing.
 */
public final class Start {
    private Start() {
    }

    public static void run(Context context, String appKey) {
    }
}
