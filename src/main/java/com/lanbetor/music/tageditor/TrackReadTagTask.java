/*
 * Reads one audio file with jaudiotagger off the UI thread and hands the resulting AudioFile to
 * the listener in onPostExecute. When reading throws any Exception, readAudioFile logs it and
 * returns null, so the listener must accept a null result.
 */
package com.lanbetor.music.tageditor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;

public final class TrackReadTagTask extends AsyncTask {
    private Context context;
    private String path;
    private ResultCallback listener;

    public TrackReadTagTask(Context context, String path, ResultCallback listener) {
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    private AudioFile readAudioFile() {
        AudioFile audioFile = null;
        try {
            audioFile = AudioFileIO.read(new File(path));
        } catch (Exception e) {
            Log.e("TagEditor", "Failed to read file: ", e);
            audioFile = null;
        }
        return audioFile;
    }

    @Override
    protected Object doInBackground(Object[] params) {        
        return readAudioFile();
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.accept((AudioFile)result);
        super.onPostExecute(result);
    }
}
