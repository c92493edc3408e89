package com.lanbetor.music.playlist;

/**
 * Identifica una clase utilizada para informar del progreso de las acciones
 * relacionadas con las listas de reproducción.
 *
 */
final class PlaylistProgressForwarder implements PlaylistProgressListener {
    final PlaylistUpdateTask task;

    PlaylistProgressForwarder(PlaylistUpdateTask task) {
        this.task = task;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lanbetor.music.playlist.PlaylistProgressListener#onProgress(int)
     */
    @Override
    public final void onProgress(int progress) {
        // Called on the background thread. AsyncTask then delivers each value to onProgressUpdate
        // on the main thread.
        task.publishProgress(new Integer[] { progress });
    }
}
