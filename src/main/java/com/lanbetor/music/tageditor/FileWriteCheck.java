package com.lanbetor.music.tageditor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Tells whether a tag can be written to a file in place. On removable storage a file can be
 * readable, and even report canWrite(), while opening it for writing fails.
 */
final class FileWriteCheck {

    private FileWriteCheck() {
    }

    /**
     * Opens the file for writing and closes it again without changing it.
     *
     * @return true if the file could be opened for writing
     */
    static boolean canWrite(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            return true;
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // nothing was written
                }
            }
        }
    }
}
