/*
 * Bundles an activity, an open audio file, two tag-load callbacks and an edit session into one
 * holder; every field except the activity is public and can be replaced after construction.
 */
package com.lanbetor.music.tageditor;

import org.jaudiotagger.audio.AudioFile;

final class EditRequest {
    public AudioFile audioFile;
    public TagLoadCallback options;
    public CommonTagLoadCallback host;
    public EditSession session;
    final EditActivity activity;

    public EditRequest(EditActivity activity, AudioFile audioFile, TagLoadCallback options, CommonTagLoadCallback host, EditSession session) {
        this.activity = activity;
        this.audioFile = audioFile;
        this.options = options;
        this.host = host;
        this.session = session;
    }
}
