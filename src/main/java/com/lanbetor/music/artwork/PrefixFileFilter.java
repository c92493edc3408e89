/*
 * Filename filter for File.listFiles that accepts names beginning with the given prefix; the match
 * is case-sensitive and ignores the directory.
 */
package com.lanbetor.music.artwork;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFileFilter implements FilenameFilter {
   private final String prefix;

   public PrefixFileFilter(String prefix) {
      this.prefix = prefix;
   }

   public final boolean accept(File file, String name) {
      return name.startsWith(this.prefix);
   }
}
