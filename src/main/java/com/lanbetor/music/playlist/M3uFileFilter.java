/*
 * Filters names for File.list or listFiles. It accepts a name only when the name is not null and
 * ends with the .m3u.ppo double extension.
 */
package com.lanbetor.music.playlist;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only file names ending in ".m3u.ppo".
 *
 */
final class M3uFileFilter implements FilenameFilter {

    @Override public final boolean accept(File directory, String fileName) {
        if (fileName != null) {
            if (fileName.endsWith(".m3u.ppo")) {
                return true;
            }
        }
        else return false;

    return false;
    }
}
