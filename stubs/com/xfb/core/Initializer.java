package com.xfb.core;

import android.content.Context;

/**
 * Stand-in for an outside SDK that the launcher activity initialises; the SDK itself can't be had.
 * It does nothing.
 */
public final class Initializer {
    private Initializer() {
    }

    public static void init(Context context) {
    }
}
