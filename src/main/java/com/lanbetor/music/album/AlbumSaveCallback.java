package com.lanbetor.music.album;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class AlbumSaveCallback implements ResultCallback {
    final AlbumListHost fragment;

    private long albumId;

    public AlbumSaveCallback(AlbumListHost fragment, long id) {
        this.fragment = fragment;
        this.albumId = id;
    }

    @Override
    public final void accept(Object result) {
        // The progress dialog is dismissed whatever the outcome. A null or false result stops
        // there. On success the album id is sent to handler as message 15528.
        Boolean boolResult = (Boolean) result;
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (boolResult == null || boolResult.booleanValue() == false) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("albumid", albumId);
        Message message = fragment.handler.obtainMessage(15528);
        message.obj = intent;
        fragment.handler.sendMessage(message);
    }
}
