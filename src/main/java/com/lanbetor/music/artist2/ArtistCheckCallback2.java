/*
 * Handles a Boolean result for ComposerFragment: it dismisses the progress dialog if one is open,
 * and only on true posts message 15528 to uiHandler with the artist name and id in an intent.
 */
package com.lanbetor.music.artist2;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class ArtistCheckCallback2 implements ResultCallback {

    final ComposerFragment browser;
    private long artist_id;
    private String name;

    public ArtistCheckCallback2 (ComposerFragment browser, long artist_id, String name)
    {
        this.browser = browser;
        this.artist_id = artist_id;
        this.name = name;
    }

    @Override
    public final void accept(Object obj) 
    {
        // obj must be a Boolean or null; null and false do nothing beyond the dismissal, and any
        // other type fails the cast.
        Boolean b = (Boolean)obj;
        if (browser.progressDialog != null)
            browser.progressDialog.dismiss();

        if (b != null)
        {
            if (b)
            {
                Intent intent = new Intent();
                intent.putExtra("artist", name);
                intent.putExtra("artistid", artist_id);
                Message msg = browser.uiHandler.obtainMessage(15528);
                msg.obj = intent;
                browser.uiHandler.sendMessage(msg);
            }
        }        
    }

}
