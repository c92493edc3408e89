/*
 * Holds a ContextWrapper in a mutable, package-visible field that the constructor fills.
 */
package com.lanbetor.music;

import android.content.ContextWrapper;

public final class ContextHolder  {
    ContextWrapper wrapper;

    ContextHolder(ContextWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
