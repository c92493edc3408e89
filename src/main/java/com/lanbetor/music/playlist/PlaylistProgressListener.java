package com.lanbetor.music.playlist;

/**
 * Identifica la interfaz de una clase encargada de recibir notificaciones de
 * progreso relacionado con acciones en listas de reproducción.
 *
 */
public interface PlaylistProgressListener {
    /**
     * Invocada al progresar algún aspecto de la acción relacionada con una lista de
     * reproducción.
     *
     * @param progress El grado de progreso.
     */
    void onProgress(int progress);
}
