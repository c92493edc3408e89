/*
 * Receives trigger and grab-state events from an unlock tab, keyed by handle.
 */
package com.lanbetor.music.widgets;

public interface UnlockTabListener {

    void onTrigger(int handle);

    void onGrabbedStateChange(int handle);
}
