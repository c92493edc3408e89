package com.lanbetor.music;

/**
 * Receives the progress and the result of a background task.
 */
public interface TaskCallback {
    void onProgress(Object[] progress);

    void onResult(Object result);
}
