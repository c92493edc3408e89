/*
 * Builds a diagnostic text report on a background thread and hands its path to a callback.
 * generateReport writes device and memory figures, artwork cache statistics and player settings,
 * then appends the whole current logcat buffer. It returns the file's absolute path, or null when
 * the folder is missing or writing fails. doInBackground runs it, onPostExecute passes the path,
 * null included, to the callback on the UI thread, and onCancelled shows a failure toast instead.
 * Every run lasts at least 800 ms.
 */
package com.lanbetor.music.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.equalizer.EffectsManager;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;

final class LogReportTask extends AsyncTask {

    /**
     * May be null, in which case the report path is computed but not delivered.
     */
    private final ResultCallback callback;
    /**
     * Used for resources, settings and the failure toast; SendReportActivity passes the
     * application context here.
     */
    private final Context context;

    public LogReportTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns the absolute path of the finished report, or null when the folder is missing or any
     * step throws. The finally block runs on every path: it closes the writer, stops logcat and
     * pads the run to 800 ms.
     */
    private String generateReport() {
        long startTime = System.currentTimeMillis();
        // Both start null so the finally block can tell what was created before a failure.
        Process process = null;
        BufferedWriter bufferedWriter = null;

        String reportPath;
        try {
            File base = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/");
            // The report is written only into an existing LanbeTor folder on external storage.
            // The folder is never created here.
            if(base.exists()) {
                // logcat -d dumps the current log buffer and exits instead of following it, which
                // lets the copy loop below end. -v time prefixes each line with a timestamp.
                process = Runtime.getRuntime().exec("logcat -d -v time");

                // Reads the child process's standard output, which is where logcat writes the
                // dump.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                File file = new File(base, "log_ppo.txt");
                // FileWriter truncates, so each run replaces the previous report file of the same
                // name rather than appending to it.
                bufferedWriter = new BufferedWriter(new FileWriter(file));

                final DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();

                final int densityDpi = displayMetrics.densityDpi;
                int screenWidthDp = 0;
                int screenHeightDp = 0;


                // Configuration.screenWidthDp and screenHeightDp exist from API 13 on, so older
                // releases take the else branch.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                    final Configuration configuration = this.context.getResources().getConfiguration();
                    screenWidthDp = configuration.screenWidthDp;
                    screenHeightDp = configuration.screenHeightDp;
                } else {
                    // On older releases these variables hold the display's horizontal and vertical
                    // dots per inch, truncated to whole numbers, under the same labels.
                    screenWidthDp = (int) displayMetrics.xdpi;
                    screenHeightDp = (int) displayMetrics.ydpi;
                }

                // French grouping puts a space-like separator between thousands, e.g. 67108864
                // bytes is written as 67 108 864. Only byte figures go through it; counts are
                // written with String.valueOf.
                final NumberFormat numberFormat = NumberFormat.getInstance(Locale.FRANCE);

                // Device section: one "Label: value" line per item, closed by a blank line.
                bufferedWriter.write("Manufacturer: ");
                bufferedWriter.write(Build.MANUFACTURER);
                bufferedWriter.newLine();
                bufferedWriter.write("Model: ");
                bufferedWriter.write(Build.MODEL);
                bufferedWriter.newLine();
                bufferedWriter.write("Brand: ");
                bufferedWriter.write(Build.BRAND);
                bufferedWriter.newLine();
                bufferedWriter.write("Android version: ");
                bufferedWriter.write(String.valueOf(Build.VERSION.SDK_INT));
                bufferedWriter.newLine();
                bufferedWriter.write("Density dp: ");
                bufferedWriter.write(String.valueOf(densityDpi));
                bufferedWriter.newLine();
                bufferedWriter.write("Screen width dp: ");
                bufferedWriter.write(String.valueOf(screenWidthDp));
                bufferedWriter.newLine();
                bufferedWriter.write("Screen height dp: ");
                bufferedWriter.write(String.valueOf(screenHeightDp));
                bufferedWriter.newLine();
                bufferedWriter.write("Max memory: ");
                // Heap figures come from the Java runtime in bytes: the most it may grow to, what
                // it currently holds, and the free part of that.
                bufferedWriter.write(numberFormat.format(Runtime.getRuntime().maxMemory()));
                bufferedWriter.newLine();
                bufferedWriter.write("Total memory: ");
                bufferedWriter.write(numberFormat.format(Runtime.getRuntime().totalMemory()));
                bufferedWriter.newLine();
                bufferedWriter.write("Free memory: ");
                bufferedWriter.write(numberFormat.format(Runtime.getRuntime().freeMemory()));
                bufferedWriter.newLine();
                bufferedWriter.write("LanbeTor version: ");
                bufferedWriter.write("3.4");
                bufferedWriter.newLine();
                bufferedWriter.newLine();

                // Artwork cache section: cache limit and total size first, then a size line and a
                // count line for each cache, all read from static ArtworkCache getters at this
                // moment.
                bufferedWriter.write("mc: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getCacheLimit()));
                bufferedWriter.newLine();
                bufferedWriter.write("tc: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getTotalSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("a cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getAlbumCacheSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("a cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getAlbumCacheCount()));
                bufferedWriter.newLine();
                bufferedWriter.write("ma cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getIdCacheBSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("ma cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getIdCacheBCount()));
                bufferedWriter.newLine();
                bufferedWriter.write("ta cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getIdCacheCSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("ta cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getIdCacheCCount()));
                bufferedWriter.newLine();
                bufferedWriter.write("ai cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getThumbCacheSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("ai cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getThumbCacheCount()));
                bufferedWriter.newLine();
                bufferedWriter.write("co cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getNameCacheASize()));
                bufferedWriter.newLine();
                bufferedWriter.write("co cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getNameCacheACount()));
                bufferedWriter.newLine();
                bufferedWriter.write("mai cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getIdCacheASize()));
                bufferedWriter.newLine();
                bufferedWriter.write("mai cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getIdCacheACount()));
                bufferedWriter.newLine();
                bufferedWriter.write("mco cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getNameCacheBSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("mco cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getNameCacheBCount()));
                bufferedWriter.newLine();
                bufferedWriter.write("g cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getIdCacheDSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("g cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getIdCacheDCount()));
                bufferedWriter.newLine();
                bufferedWriter.write("mg cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getIdCacheESize()));
                bufferedWriter.newLine();
                bufferedWriter.write("mg cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getIdCacheECount()));
                bufferedWriter.newLine();
                bufferedWriter.write("mv cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getFolderCacheSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("mv cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getFolderCacheCount()));
                bufferedWriter.newLine();
                bufferedWriter.write("mp cs: ");
                bufferedWriter.write(numberFormat.format(ArtworkCache.getStringKeyCacheSize()));
                bufferedWriter.newLine();
                bufferedWriter.write("mp cc: ");
                bufferedWriter.write(String.valueOf(ArtworkCache.getStringKeyCount()));
                bufferedWriter.newLine();
                bufferedWriter.newLine();

                // Settings section; the settings are read once into this object and each line is
                // written from it.
                final PlayerSettings playerSettings = PlayerSettings.create(this.context);

                bufferedWriter.write("DSP Pack: ");
                // The value written is whatever updateEnabledState returns for these settings.
                bufferedWriter.write(String.valueOf(EffectsManager.updateEnabledState(this.context, playerSettings)));
                bufferedWriter.newLine();
                bufferedWriter.write("BB impl: ");
                bufferedWriter.write(playerSettings.getEffectBb());
                bufferedWriter.newLine();
                bufferedWriter.write("Vir impl: ");
                bufferedWriter.write(playerSettings.getEffectVirtualizer());
                bufferedWriter.newLine();
                bufferedWriter.write("Eq sp settings: ");
                // Only the two equalizer strings pass through nullToNa. Other strings are written
                // directly, and a null from any of them throws inside write, ending in the catch
                // with no report path.
                bufferedWriter.write(nullToNa(playerSettings.getAeSpEqualizer()));
                bufferedWriter.newLine();
                bufferedWriter.write("Eq settings: ");
                bufferedWriter.write(nullToNa(playerSettings.getAeEqualizer()));
                bufferedWriter.newLine();
                bufferedWriter.write("Buffer size: ");
                bufferedWriter.write(playerSettings.getDspAudioBuffer());
                bufferedWriter.newLine();
                bufferedWriter.write("Auto cfade: ");
                bufferedWriter.write(String.valueOf(playerSettings.isAutoCfade()));
                bufferedWriter.newLine();
                bufferedWriter.write("Auto cfade time: ");
                bufferedWriter.write(String.valueOf(playerSettings.getAutoCfadeTime()));
                bufferedWriter.newLine();
                bufferedWriter.write("Manual cfade: ");
                bufferedWriter.write(String.valueOf(playerSettings.isManualCfade()));
                bufferedWriter.newLine();
                bufferedWriter.write("Manual cfade time: ");
                bufferedWriter.write(String.valueOf(playerSettings.getManualCfadeTime()));
                bufferedWriter.newLine();
                bufferedWriter.write("Gapless: ");
                bufferedWriter.write(String.valueOf(playerSettings.isUseGapless()));
                bufferedWriter.newLine();
                bufferedWriter.write("Gapless shuffle only: ");
                bufferedWriter.write(String.valueOf(playerSettings.isAutoCfadeShuffle()));
                bufferedWriter.newLine();
                bufferedWriter.write("Replay gain: ");
                bufferedWriter.write(String.valueOf(playerSettings.isReplayGain()));
                bufferedWriter.newLine();
                bufferedWriter.write("Replay gain source: ");
                bufferedWriter.write(playerSettings.getRgSource());
                bufferedWriter.newLine();
                bufferedWriter.write("Replay gain preamp: ");
                bufferedWriter.write(String.valueOf(playerSettings.getRgPreamp()));
                bufferedWriter.newLine();
                bufferedWriter.write("Replay gain default: ");
                bufferedWriter.write(String.valueOf(playerSettings.getRgDg()));
                bufferedWriter.newLine();
                bufferedWriter.write("Replay gain clipping: ");
                bufferedWriter.write(String.valueOf(playerSettings.isRgClipping()));
                bufferedWriter.newLine();
                bufferedWriter.write("Skin: ");
                bufferedWriter.write(playerSettings.getActiveSkin());
                bufferedWriter.newLine();
                bufferedWriter.write("Headset override: ");
                bufferedWriter.write(String.valueOf(playerSettings.isUseHeadset()));
                bufferedWriter.newLine();
                bufferedWriter.write("Android lockscreen: ");
                bufferedWriter.write(String.valueOf(playerSettings.isLockscreenAndroid()));
                bufferedWriter.newLine();
                bufferedWriter.write("LanbeTor lockscreen: ");
                bufferedWriter.write(String.valueOf(playerSettings.isLockscreenLanbeTor()));
                bufferedWriter.newLine();
                bufferedWriter.write("Large widget: ");
                bufferedWriter.write(String.valueOf(playerSettings.isLockscreenWidgetLarge()));
                bufferedWriter.newLine();
                bufferedWriter.write("Plus widget: ");
                bufferedWriter.write(String.valueOf(playerSettings.isLockscreenWidgetPlus()));
                bufferedWriter.newLine();
                bufferedWriter.newLine();

                // Copies logcat output line by line; newLine writes the platform separator, so
                // line endings are normalized. The path is recorded only once the stream reaches
                // its end.
                while(true) {
                    String line = bufferedReader.readLine();
                    if(line == null) {
                        reportPath = file.getAbsolutePath();
                        break;
                    }

                    bufferedWriter.write(line);
                    bufferedWriter.newLine();
                }

            } else {
                // With no folder, nothing is written and null is returned, but the finally block
                // still runs, including the minimum delay.
                reportPath = null;
                return reportPath;
            }
        } catch (Exception e) {
            // Any failure from exec, reading or writing is logged and turns into a null path. A
            // partly written file is left on disk.
            Log.e("SendReportActivity", "Failed to generate log: ", e);
            reportPath = null;
        } finally {
            try {
                // Closing flushes the buffered text to the file. On the missing-folder path the
                // writer is still null; the resulting exception is swallowed here, as is any close
                // failure.
                bufferedWriter.close();
            } catch (Exception ignore) {
                ;
            }

            if(process != null) {
                // Stops the logcat process in case it is still running, releasing it.
                process.destroy();
            }

            // keep the progress dialog visible for at least 800 ms
            long remaining = 800L - (System.currentTimeMillis() - startTime);
            // Example: a report finished in 300 ms sleeps for the remaining 500 ms. One taking 900
            // ms gives a negative remainder and does not sleep. An interrupt cuts the wait short.
            if(remaining > 0L) {
                try {
                    Thread.sleep(remaining);
                } catch (InterruptedException ignore) {
                    ;
                }
            }

        }

        return reportPath;
    }

    /**
     * Maps a null setting to the text na so it can be written.
     */
    private static String nullToNa(String value) {
        return value == null ? "na" : value;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.generateReport();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        Toast.makeText(this.context, this.context.getString(R.string.sendreport_failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. A null path is passed on as is, and SendReportActivity then sends
        // its message without attachments.
        String reportPath = (String)result;
        super.onPostExecute(reportPath);
        if(this.callback != null) {
            this.callback.accept(reportPath);
        }

    }
}
