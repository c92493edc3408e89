package com.lanbetor.music;

/**
 * Where the current track came from: a media store song, a file or content Uri opened
 * directly, or a network stream.
 */
enum TrackSource
{
    LIBRARY,
    FILE,
    STREAM
}
