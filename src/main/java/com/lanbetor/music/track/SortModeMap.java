package com.lanbetor.music.track;

import com.lanbetor.music.dialogs.SortMode;

/**
 * Maps each share choice (SortMode value minus one) to a case of TrackListFragment.onShareTypeChosen:
 * 1 artist art, 2 album art, 3 audio file, 4 text only; entries left at 0 are unmapped.
 */
final class SortModeMap {
      static final int[] indexMap;

      static {
         int[] map = new int[SortMode.values().length];
         indexMap = map;

         try {
            // A missing constant raises NoSuchFieldError, which is swallowed so the other entries
            // still load.
            indexMap[SortMode.ARTIST_ART - 1] = 1;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            indexMap[SortMode.ALBUM_ART - 1] = 2;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            indexMap[SortMode.AUDIO_FILE - 1] = 3;
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            indexMap[SortMode.NONE - 1] = 4;
         } catch (NoSuchFieldError e) {
            ;
         }

      }
   }
