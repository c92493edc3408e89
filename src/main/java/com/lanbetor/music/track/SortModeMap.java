package com.lanbetor.music.track;

import com.lanbetor.music.dialogs.SortMode;

/**
 * Maps each SortMode value minus one to a case number from 1 to 4; entries left at 0 are unmapped.
 */
final class SortModeMap {
      static final int[] indexMap;

      static {
         int[] map = new int[SortMode.values().length];
         indexMap = map;

         try {
            // A missing constant raises NoSuchFieldError, which is swallowed so the other entries
            // still load.
            indexMap[SortMode.BY_ALBUM - 1] = 1;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            indexMap[SortMode.BY_ARTIST - 1] = 2;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            indexMap[SortMode.BY_TITLE - 1] = 3;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            indexMap[SortMode.BY_DURATION - 1] = 4;
         } catch (NoSuchFieldError e) {
            ;
         }

      }
   }
