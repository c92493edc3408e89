package com.lanbetor.music.artist2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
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
        // The cached art is dropped before the command is set and art shown again, so the art is
        // reloaded.
        case 15527: 
            Intent intent = (Intent)msg.obj;
            String name = intent.getStringExtra("artist");
            long id = intent.getLongExtra("artistid", -1L);
            SherlockFragmentActivity activity = fragment.activity;
            ArtworkCache.clearAndDeleteArtistArt(Long.valueOf(id), name);
            ComposerFragment2.setCommand(fragment, name);
            ComposerFragment2.tryShowArt(fragment);
            break;

        // Sets the command, then switches the fragment to position 1.
        case 15528: 
            Intent intent2 = (Intent)msg.obj;
            String name2 = intent2.getStringExtra("artist");
            long id2 = intent2.getLongExtra("artistid", -1L);
            ComposerFragment2.setCommand(fragment, name2);
            ComposerFragment2.onPositionSelected(fragment, 1);
            break;

        // Only updates the command.
        case 15529: 
            Intent intent3 = (Intent)msg.obj;
            String name3 = intent3.getStringExtra("artist");
            long id3 = intent3.getLongExtra("artistid", -1L);
            ComposerFragment2.setCommand(fragment,name3);
            break;

        }
    }
}
