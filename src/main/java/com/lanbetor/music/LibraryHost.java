package com.lanbetor.music;

/**
 * Callbacks from the genre list and grid to their host, beyond TaskListener's.
 */
public interface LibraryHost extends TaskListener {
    void browse(String action, long genreId, String genreName, boolean fromMenu);

    void onGenreArtChanged(long genreId);

    void onFavoritesChanged();
}
