package com.lanbetor.music.artist2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.ArtworkCache;

/**
 * Every message carries an Intent with the "artist" name and "artistid"; the id is -1 when absent.
 */
final class ArtistHandler extends Handler {

    final ComposerFragment2 fragment;

    ArtistHandler(ComposerFragment2 fragment)
    {
        this.fragment = fragment;
    }

    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        // The cached art is dropped before the row's art is reloaded, then a toast tells that the
        // art was cleared.
        case 15527: 
            Intent intent = (Intent)msg.obj;
            String name = intent.getStringExtra("artist");
            long id = intent.getLongExtra("artistid", -1L);
            ArtworkCache.clearAndDeleteArtistArt(Long.valueOf(id), name);
            ComposerFragment2.updateComposerArt(fragment, name);
            ComposerFragment2.showComposerArtCleared(fragment);
            break;

        // Reloads the row's art, then shows the success toast for one composer.
        case 15528: 
            Intent savedIntent = (Intent)msg.obj;
            String savedName = savedIntent.getStringExtra("artist");
            ComposerFragment2.updateComposerArt(fragment, savedName);
            ComposerFragment2.showComposerArtSuccess(fragment, 1);
            break;

        // Only reloads the row's art.
        case 15529: 
            Intent changedIntent = (Intent)msg.obj;
            String changedName = changedIntent.getStringExtra("artist");
            ComposerFragment2.updateComposerArt(fragment, changedName);
            break;

        }
    }
}
