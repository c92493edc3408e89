package com.lanbetor.music;

/**
 * Called by RepeatingButtonHandler while a button is held: how long it has been held, in ms, and
 * the repeat count, which starts at 0 and is -1 for the final call on release.
 */
public interface ButtonActionListener {
    void onAction(long heldTime, int repeatCount);
}
