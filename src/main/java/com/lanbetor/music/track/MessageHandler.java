/*
 * Carries out the fragment's artwork updates on the handler's thread for messages whose obj is a
 * broadcast Intent. Codes 15527 to 15529 act on the album in the "albumid" extra. Codes 15530 to
 * 15532 act on the artist in the "artist" and "artistid" extras. In each group the first code
 * calls the ArtworkCache clearing method, then refreshes and shows the cleared notice. The second
 * refreshes and shows success, and the third only refreshes. ForwardingReceiver sends 15529, and
 * unknown codes are ignored.
 */
package com.lanbetor.music.track;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.ArtworkCache;

final class MessageHandler extends Handler {
    MessageHandler(final MediaListFragment fragment) {
        this.fragment = fragment;
    }
    
    final MediaListFragment fragment;
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 15527:
                {
                    Intent intent = (Intent) msg.obj;
                    // A missing extra gives -1, which is passed on unchanged to the cache and
                    // refresh calls.
                    long albumId = intent.getLongExtra("albumid", -1);
                    ArtworkCache.clearAndHasAlbumArt(fragment.activity, albumId);
                    MediaListFragment.refreshAlbumArt(fragment, albumId);
                    MediaListFragment.showAlbumArtCleared(fragment);
                }
                break;
            case 15528:
                {
                    Intent intent = (Intent) msg.obj;
                    long albumId = intent.getLongExtra("albumid", -1);
                    MediaListFragment.refreshAlbumArt(fragment, albumId);
                    MediaListFragment.showAlbumArtSuccess(fragment, 1);
                }
                break;
            case 15529:
                {
                    Intent intent = (Intent) msg.obj;
                    long albumId = intent.getLongExtra("albumid", -1);
                    MediaListFragment.refreshAlbumArt(fragment, albumId);
                }
                break;
            case 15530:
                {
                    Intent intent = (Intent) msg.obj;
                    // An absent "artist" extra yields null and an absent id yields -1; both go to
                    // the cache and refresh calls as they are.
                    String artistName = intent.getStringExtra("artist");
                    long artistId = intent.getLongExtra("artistid", -1);
                    ArtworkCache.clearAndDeleteArtistArt(artistId, artistName);
                    MediaListFragment.refreshArtistArt(fragment, artistName, artistId);
                    MediaListFragment.showArtistArtCleared(fragment);
                } 
                break;
            case 15531:
                {
                    Intent intent = (Intent) msg.obj;
                    String artistName = intent.getStringExtra("artist");
                    long artistId = intent.getLongExtra("artistid", -1);
                    MediaListFragment.refreshArtistArt(fragment, artistName, artistId);
                    MediaListFragment.showArtistArtSuccess(fragment);
                }
                break;
            case 15532:
                {
                    Intent intent = (Intent) msg.obj;
                    String artistName = intent.getStringExtra("artist");
                    long artistId = intent.getLongExtra("artistid", -1);
                    MediaListFragment.refreshArtistArt(fragment, artistName, artistId);
                }
                break;
            default:
                break;
            }
    }
}
