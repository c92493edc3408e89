/*
 * Holds the loaded lyrics and the one callback whose result is still awaited.
 */
package com.lanbetor.music.track;

final class LyricsHolder {
    public LyricsInfo lyrics;
    public LyricsCallback listener;
}
