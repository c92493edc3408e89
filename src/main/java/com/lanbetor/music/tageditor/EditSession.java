/*
 * Exposes an edit's progress, state, scanned path, activity rebinding and cancelling.
 */
package com.lanbetor.music.tageditor;

interface EditSession {
    int getProgress();
    int getMaxProgress();
    int getState();
    void setActivity(EditActivity activity);
    void cancel();
    String getScannedPath();
}
