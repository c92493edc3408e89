package com.lanbetor.music.track;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.artwork.ArtworkCache;

/**
 * Handles forwarded broadcasts. 15527 to 15529 act on an album id from "albumid"; 15530 to 15532
 * act on the "artist" name and "artistid".
 */
final class MessageHandler extends Handler {
    MessageHandler(final MediaListFragment activity) {
        this.activity = activity;
    }
    
    final MediaListFragment activity;
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 15527:
                {
                    Intent intent = (Intent) msg.obj;
                    // A missing extra yields -1, and that value is still passed on.
                    long albumId = intent.getLongExtra("albumid", -1);
                    // Only 15527 invalidates cached album art before the call it shares with 15528
                    // and 15529.
                    ArtworkCache.clearAndHasAlbumArt(activity.activity, albumId);
                    MediaListFragment.refreshAlbumArt(activity, albumId);
                    MediaListFragment.showAlbumArtCleared(activity);
                }
                break;
            case 15528:
                {
                    Intent intent = (Intent) msg.obj;
                    long albumId = intent.getLongExtra("albumid", -1);
                    MediaListFragment.refreshAlbumArt(activity, albumId);
                    // 15528 adds a follow-up call with 1 after the shared album step.
                    MediaListFragment.showAlbumArtSuccess(activity, 1);
                }
                break;
            case 15529:
                {
                    Intent intent = (Intent) msg.obj;
                    long albumId = intent.getLongExtra("albumid", -1);
                    MediaListFragment.refreshAlbumArt(activity, albumId);
                }
                break;
            case 15530:
                {
                    Intent intent = (Intent) msg.obj;
                    String artistName = intent.getStringExtra("artist");
                    long artistId = intent.getLongExtra("artistid", -1);
                    SherlockFragmentActivity hostActivity = activity.activity;
                    // Only 15530 invalidates cached artist art. 15531 and 15532 skip that step.
                    // The name is null when the extra is absent.
                    ArtworkCache.clearAndDeleteArtistArt(artistId, artistName);
                    MediaListFragment.refreshArtistArt(activity, artistName, artistId);
                    MediaListFragment.showArtistArtCleared(activity);
                } 
                break;
            case 15531:
                {
                    Intent intent = (Intent) msg.obj;
                    String artistName = intent.getStringExtra("artist");
                    long artistId = intent.getLongExtra("artistid", -1);
                    MediaListFragment.refreshArtistArt(activity, artistName, artistId);
                    MediaListFragment.showArtistArtSuccess(activity);
                }
                break;
            case 15532:
                {
                    Intent intent = (Intent) msg.obj;
                    String artistName = intent.getStringExtra("artist");
                    long artistId = intent.getLongExtra("artistid", -1);
                    MediaListFragment.refreshArtistArt(activity, artistName, artistId);
                }
                break;
            // Any other message code is ignored.
            default:
                break;
            }
    }
}
