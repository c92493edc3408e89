package com.lanbetor.music.artwork;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the web site of the service the info comes from (Last.fm) when the "powered by" badge is
 * tapped. Without a browser nothing happens.
 */
public final class PoweredByClickListener implements View.OnClickListener {
    final Activity activity;

    public PoweredByClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.last.fm"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
