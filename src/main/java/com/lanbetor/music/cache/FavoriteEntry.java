/*
 * Keeps one favorite item, told apart by a negative kind code: album (-1), artist (-2), genre
 * (-3), song file (-4), folder (-5), video (-6), playlist (-7) or composer (-8). serialize and
 * parse turn an entry into one FAV{...} string and back. queryMatches builds a one-row summary
 * cursor for the item, and resolveAndQuery returns its songs or media rows; querySongs builds the
 * shared filtered song selection for both. When the stored id or name no longer agrees with the
 * media store, both run a Levenshtein-based fuzzy search with a 0.7 threshold. resolveAndQuery
 * then passes the corrected values to ArtworkCache.replaceItem under the same targetId.
 */
package com.lanbetor.music.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.similarity.DelegatingScorer;
import com.lanbetor.music.similarity.LevenshteinSimilarity;
import com.lanbetor.music.similarity.SimilarityScorer;
import com.lanbetor.music.playlist.PlaylistManager;
import com.lanbetor.music.playlist.SmartPlaylist;

import java.text.Collator;

/**
 * Immutable value object: every field is final and set once in the constructor, so a correction
 * found by resolveAndQuery goes back through ArtworkCache rather than changing this instance.
 */
public final class FavoriteEntry
{
  /**
   * Projections for each kind of cursor; the MatrixCursor rows built below list their values in
   * exactly these column orders, so reordering a column here means reordering the matching addRow
   * arrays too.
   */
  private static final String[] songColumns = { "_id", "title", "_data", "album", "album_id", "artist", "artist_id", "duration", "composer" };
  private static final String[] videoColumns = { "_id", "title", "_data", "mime_type", "duration", "_size", "artist" };
  private static final String[] albumColumns = { "_id", "artist", "album", "minyear", "maxyear" };
  private static final String[] artistColumns = { "_id", "artist", "number_of_albums", "number_of_tracks" };
  private static final String[] composerColumns = { "composer", "NUMBER_ALBUMS", "NUMBER_TRACKS" };
  private static final String[] genreColumns = { "_id", "name", "NUMBER_ARTISTS", "NUMBER_ALBUMS" };
  private static final String[] folderColumns = { "FILE_NAME", "_data", "NUMBER_ARTISTS" };
  /**
   * Identity of the entry: equals and hashCode compare only this value, and every replaceItem call
   * reuses it so the corrected entry takes the old one's place.
   */
  private final int targetId;
  /**
   * Negative code choosing the branch in querySongs, queryMatches and resolveAndQuery; codes none
   * of them handle yield null cursors.
   */
  private final int kind;
  private final String title;
  private final long mediaId;
  /**
   * Holds the reference name or location for the kind: album, artist, genre or composer name, file
   * or folder path, or playlist key; serialize writes null as an empty field and parse maps the
   * empty field back to null.
   */
  private final String path;
  private final long albumId;
  private final long artistId;

  /**
   * Takes the seven values in the same order serialize writes them and parse reads them back.
   */
  public FavoriteEntry(int targetId, int kind, String title, long mediaId, String path, long albumId, long artistId)
  {
    this.targetId = targetId;
    this.kind = kind;
    this.title = title;
    this.mediaId = mediaId;
    this.path = path;
    this.albumId = albumId;
    this.artistId = artistId;
  }

  /**
   * A cursor with the song projection and no rows, for callers that need a song-shaped result when
   * nothing is queried.
   */
  public static Cursor createEmptyCursor()
  {
    return new MatrixCursor(songColumns);
  }

  // Queries the songs of this favorite, optionally limited to a folder and to the words of a search filter.
  private Cursor querySongs(Context context, long id, String composer, String folder, String filter, String sortOrder)
  {
    // The selection is built in the same order as selectionArgs: folder LIKE first, then one
    // clause per keyword, then the kind clause; a composer=? placeholder only appears for kind -8,
    // which is the only caller passing a composer.
    StringBuilder selection = new StringBuilder();
    if (folder == null)
      selection.append("title != ''");
    else
      selection.append("_data LIKE ? AND title != ''");
    // Example: folder "/music", filter "a b", composer "X" gives ["/music/%", "%key(a)%",
    // "%key(b)%", "X"], matching the placeholders in that order.
    String[] selectionArgs = null;
    if (filter != null)
    {
      // Each space-separated word must match on its own; two spaces in a row give an empty word,
      // which still gets its own LIKE clause.
      String[] keywords = filter.split(" ");
      if (folder == null)
      {
        if (composer != null)
        {
          selectionArgs = new String[keywords.length + 1];
          selectionArgs[keywords.length] = composer;
        }
        else
        {
          selectionArgs = new String[keywords.length];
        }
      }
      else
      {
        if (composer != null)
        {
          selectionArgs = new String[keywords.length + 2];
          selectionArgs[keywords.length + 1] = composer;
        }
        else
        {
          selectionArgs = new String[keywords.length + 1];
        }
        // Appending "/%" keeps the match to paths inside the folder, so "/music" does not match
        // "/musicx/a.mp3".
        selectionArgs[0] = folder + "/%";
      }
      Collator.getInstance().setStrength(0);
      for (int i = 0; i < keywords.length; i++)
      {
        // Backslashes are escaped first so the backslashes added for % and _ are not doubled;
        // together with ESCAPE '\' this makes the word's wildcard characters match literally.
        String key = MediaStore.Audio.keyFor(keywords[i]).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        if (folder == null)
          selectionArgs[i] = ("%" + key + "%");
        else
          selectionArgs[(i + 1)] = ("%" + key + "%");
      }
      // Concatenating artist_key and title_key lets each word match in either the artist or the
      // title.
      for (int i = 0; i < keywords.length; i++)
      {
        selection.append(" AND ");
        selection.append("artist_key||");
        selection.append("title_key LIKE ? ESCAPE '\\'");
      }
    }
    else if (folder != null)
    {
      if (composer != null)
        selectionArgs = new String[] { folder + "/%", composer };
      else
        selectionArgs = new String[] { folder + "/%" };
    }
    else if (composer != null)
    {
      selectionArgs = new String[] { composer };
    }
    // The id is added to the selection as a number, not as an argument, so it never shifts the
    // selectionArgs positions built above.
    Cursor result;
    // Genre songs come from that genre's members URI, so the id selects the table instead of a
    // where clause.
    if (this.kind == -3)
    {
      selection.append(" AND is_music=1");
      result = MusicUtils.query(context, MediaStore.Audio.Genres.Members.getContentUri("external", id), songColumns, selection.toString(), selectionArgs, sortOrder);
    }
    else if (this.kind == -1)
    {
      selection.append(" AND album_id=" + id).append(" AND is_music=1");
      result = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, selection.toString(), selectionArgs, sortOrder);
    }
    else if (this.kind == -2)
    {
      selection.append(" AND artist_id=" + id).append(" AND is_music=1");
      result = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, selection.toString(), selectionArgs, sortOrder);
    }
    else if (this.kind == -8)
    {
      // The composer=? placeholder is last, matching the composer written into the last slot of
      // selectionArgs above.
      selection.append(" AND composer=?").append(" AND is_music=1");
      result = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, selection.toString(), selectionArgs, sortOrder);
    }
    else
    {
      // Other kinds have no song query here; callers handle them themselves.
      result = null;
    }
    return result;
  }

  // Reads an entry written by serialize(): FAV{targetId^kind^title^mediaId^path^albumId^artistId}
  public static FavoriteEntry parse(String value)
  {
    // The marker may be preceded by other text. Example: "FAV{3^-5^Rock^-1^/sdcard/Rock^-1^-1}"
    // gives targetId 3, kind -5, title "Rock", mediaId -1, path "/sdcard/Rock", albumId -1 and
    // artistId -1.
    int start = value.indexOf("FAV{");
    if (start != -1)
    {
      try
      {
        int end = value.indexOf("^", start);
        start += 4;
        int targetId = Integer.valueOf(value.substring(start, end));
        int kindStart = end + 1;
        int kindEnd = value.indexOf("^", kindStart);
        int kind = Integer.valueOf(value.substring(kindStart, kindEnd));
        int titleStart = kindEnd + 1;
        int titleEnd = value.indexOf("^", titleStart);
        String title = value.substring(titleStart, titleEnd);
        int mediaIdStart = titleEnd + 1;
        int mediaIdEnd = value.indexOf("^", mediaIdStart);
        long mediaId = Long.parseLong(value.substring(mediaIdStart, mediaIdEnd));
        int pathStart = mediaIdEnd + 1;
        int pathEnd = value.indexOf("^", pathStart);
        String rawPath = value.substring(pathStart, pathEnd);
        // Reverses serialize, which writes a null path as an empty field.
        String path = rawPath.length() == 0 ? null : rawPath;
        int albumIdStart = pathEnd + 1;
        int albumIdEnd = value.indexOf("^", albumIdStart);
        long albumId = Long.parseLong(value.substring(albumIdStart, albumIdEnd));
        int artistIdStart = albumIdEnd + 1;
        long artistId = Long.parseLong(value.substring(artistIdStart, value.indexOf("}", artistIdStart)));
        return new FavoriteEntry(targetId, kind, title, mediaId, path, albumId, artistId);
      }
      catch (Exception exception)
      {
        // A missing delimiter makes substring throw, and a non-numeric field makes parsing throw;
        // either is logged and the method returns null, just as when no FAV{ marker exists.
        Log.e("FAV", "Failed to load FAV: " + value, exception);
      }
    }
    return null;
  }

  /**
   * Returns a one-row summary cursor for the item, with counts limited to the folder when one is
   * given; the chosen row may be the stored item, the closest fuzzy match, or a row built from the
   * stored values.
   */
  public final Cursor queryMatches(Context context, String folder)
  {
    Cursor result;
    if (this.kind == -1)
    {
      // Looks up the stored album id first; if its name still equals the stored name, that cursor,
      // now on its first row, is returned with no fuzzy search.
      Cursor albumCursor = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumColumns, "_id=" + this.mediaId, null, null);
      if ((albumCursor != null) && (albumCursor.moveToFirst()))
      {
        String album = albumCursor.getString(albumCursor.getColumnIndexOrThrow("album"));
        if (this.path.equals(album))
          return albumCursor;
      }
      Cursor allAlbums = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumColumns, null, null, null);
      if (allAlbums != null)
      {
        // Only scores strictly above 0.7 and above the best so far count. Example: scores 0.75,
        // 0.9, 0.8 end on the 0.9 row; a score of exactly 1.0 takes its row and stops the scan.
        double bestScore = 0.0D;
        SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
        int bestPosition = -1;
        // Pick the most similar album name above the 0.7 threshold; an exact match ends the search.
        while (allAlbums.moveToNext())
        {
          String album = allAlbums.getString(2);
          if (album != null)
          {
            double score = scorer.similarity(album, this.path);
            if ((score > 0.7D) && (score > bestScore))
            {
              bestPosition = allAlbums.getPosition();
              if (score == 1.0D)
                break;
              bestScore = score;
            }
          }
        }
        // The best row is copied into a MatrixCursor so both source cursors can be closed before
        // returning.
        if (bestPosition != -1)
        {
          allAlbums.moveToPosition(bestPosition);
          MatrixCursor matchCursor = new MatrixCursor(albumColumns);
          matchCursor.addRow(new Object[] { Long.valueOf(allAlbums.getLong(0)), allAlbums.getString(1), allAlbums.getString(2), allAlbums.getString(3), allAlbums.getString(4) });
          if (albumCursor != null)
            albumCursor.close();
          allAlbums.close();
          return matchCursor;
        }
        allAlbums.close();
      }
      // With no fuzzy match, the stored id's row is still returned even though its name differs.
      if ((albumCursor != null) && (albumCursor.getCount() != 0))
      {
        result = albumCursor;
      }
      else
      {
        if (albumCursor != null)
          albumCursor.close();
        MatrixCursor unknownCursor = new MatrixCursor(albumColumns);
        // No album row at all: a placeholder row keeps the stored id and name, with "<unknown>" as
        // the artist and null years.
        unknownCursor.addRow(new Object[] { Long.valueOf(this.mediaId), "<unknown>", this.path, null, null });
        result = unknownCursor;
      }
    }
    else if (this.kind == -2)
    {
      // Keeps the current name of the stored artist id; foundId stays -1 unless that name equals
      // the stored name, and only then is the fuzzy search skipped.
      Cursor artistCursor = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { "artist" }, "_id=" + this.mediaId, null, null);
      String artist = null;
      long foundId = -1L;
      if (artistCursor != null)
      {
        if (artistCursor.moveToFirst())
        {
          artist = artistCursor.getString(artistCursor.getColumnIndexOrThrow("artist"));
          if (this.path.equals(artist))
            foundId = this.mediaId;
        }
        artistCursor.close();
      }
      Cursor allArtists;
      long matchId;
      String matchName;
      // The assignment inside the condition only runs when foundId is -1, so the full artist list
      // is only queried when the stored id no longer matches.
      if ((foundId == -1L) && ((allArtists = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { "_id", "artist" }, null, null, null)) != null))
      {
        double bestScore = 0.0D;
        SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
        matchId = -1L;
        String bestName = null;
        while (true)
        {
          if (!allArtists.moveToNext())
          {
            matchName = bestName;
            break;
          }
          matchName = allArtists.getString(1);
          if (matchName != null)
          {
            double score = scorer.similarity(matchName, this.path);
            if ((score > 0.7D) && (score > bestScore))
            {
              matchId = allArtists.getLong(0);
              if (score == 1.0D)
                break;
              bestName = matchName;
              bestScore = score;
            }
          }
        }
        // No candidate passed 0.7, so the stored id's current name, which may be null, is used.
        if (matchId == -1L)
        {
          matchId = foundId;
          matchName = artist;
        }
        allArtists.close();
      }
      else
      {
        matchId = foundId;
        matchName = artist;
      }
      // Falling back to the stored id and name keeps the row filled even when neither lookup found
      // the artist.
      if (matchId == -1L)
        matchId = this.mediaId;
      String name = matchName == null ? this.path : matchName;
      // The same selection drives both counts, so album and track counts cover the same songs and
      // the same folder.
      String selection = "artist_id=" + matchId + " AND is_music=1";
      String[] selectionArgs = null;
      if (folder != null)
      {
        selection = selection + " AND _data LIKE ?";
        selectionArgs = new String[] { folder + "/%" };
      }
      Cursor albumCount = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(distinct album_id)" }, selection, selectionArgs, null);
      int albums = 0;
      if (albumCount != null)
      {
        if (albumCount.moveToFirst())
          albums = albumCount.getInt(0);
        albumCount.close();
      }
      Cursor trackCount = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(_id)" }, selection, selectionArgs, null);
      int tracks = 0;
      if (trackCount != null)
      {
        if (trackCount.moveToFirst())
          tracks = trackCount.getInt(0);
        trackCount.close();
      }
      MatrixCursor artistRow = new MatrixCursor(artistColumns);
      artistRow.addRow(new Object[] { Long.valueOf(matchId), name, Integer.valueOf(albums), Integer.valueOf(tracks) });
      result = artistRow;
    }
    else if (this.kind == -8)
    {
      // Composers have no media-store id, so the stored name is both the key and the selection
      // argument.
      String composer = this.path;
      String selection = "composer=? AND is_music=1";
      String[] selectionArgs;
      if (folder != null)
      {
        selection = "composer=? AND is_music=1" + " AND _data LIKE ?";
        selectionArgs = new String[] { composer, folder + "/%" };
      }
      else
      {
        selectionArgs = new String[] { composer };
      }
      // Counts tracks for the stored name first; only a count of zero starts the fuzzy search.
      Cursor trackCount = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(distinct _id)" }, selection, selectionArgs, null);
      int tracks = 0;
      if (trackCount != null)
      {
        if (trackCount.moveToFirst())
          tracks = trackCount.getInt(0);
        trackCount.close();
      }
      String name;
      if (tracks == 0)
      {
        Cursor allComposers = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "distinct composer" }, null, null, null);
        if (allComposers != null)
        {
          String bestName = null;
          double bestScore = 0.0D;
          SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
          while (true)
          {
            if (!allComposers.moveToNext())
            {
              name = bestName;
              break;
            }
            name = allComposers.getString(0);
            if (name != null)
            {
              double score = scorer.similarity(name, composer);
              if ((score > 0.7D) && (score > bestScore))
              {
                if (score == 1.0D)
                  break;
                bestScore = score;
                bestName = name;
              }
            }
          }
          allComposers.close();
          // A close but different name is switched in, and selectionArgs is rebuilt so the track
          // count and the album count below both use it.
          if ((name != null) && (!name.equals(composer)))
          {
            if (folder != null)
              selectionArgs = new String[] { name, folder + "/%" };
            else
              selectionArgs = new String[] { name };
            Cursor matchCount = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(distinct _id)" }, selection, selectionArgs, null);
            if (matchCount != null)
            {
              // Keeps the old count of zero when the recount cursor is empty.
              tracks = matchCount.moveToFirst() ? matchCount.getInt(0) : tracks;
              matchCount.close();
            }
          }
          else
          {
            name = composer;
          }
        }
        else
        {
          name = composer;
        }
      }
      else
      {
        name = composer;
      }
      // Runs after any name switch, so the album count uses the same arguments as the final track
      // count.
      Cursor albumCount = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(distinct album_id)" }, selection, selectionArgs, null);
      int albums = 0;
      if (albumCount != null)
      {
        if (albumCount.moveToFirst())
          albums = albumCount.getInt(0);
        albumCount.close();
      }
      MatrixCursor composerRow = new MatrixCursor(composerColumns);
      composerRow.addRow(new Object[] { name, Integer.valueOf(albums), Integer.valueOf(tracks) });
      result = composerRow;
    }
    else if (this.kind == -3)
    {
      // Only genres holding at least one music track, plus the one named Podcast, are candidates,
      // and empty names are left out.
      Cursor genreCursor = MusicUtils.query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] { "_id", "name" }, "(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1)) OR name='Podcast') AND name != ''", null, null);
      String genreName;
      long genreId;
      if (genreCursor != null)
      {
        double bestScore = 0.0D;
        SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
        long bestId = -1L;
        genreName = null;
        String bestName = null;
        String name;
        // An exact match only ends the search when it is the stored genre id.
        while (true)
        {
          if (!genreCursor.moveToNext())
          {
            name = bestName;
            genreId = bestId;
            break;
          }
          genreId = genreCursor.getLong(0);
          name = genreCursor.getString(1);
          // Unlike the other loops, names are not checked for null before scoring.
          double score = scorer.similarity(name, this.path);
          if ((score > 0.7D) && (score > bestScore))
          {
            // A perfect score only stops the scan when it is the stored genre id; a perfect score
            // on another id just becomes the best so far.
            if ((score == 1.0D) && (genreId == this.mediaId))
              break;
            bestScore = score;
            bestName = name;
            bestId = genreId;
          }
          else if (genreId == this.mediaId)
          {
            // Remembers the stored genre's current name when it fails the threshold or does not
            // beat the best, as a display fallback.
            genreName = name;
          }
        }
        // After a break, genreId and name are the stored genre's; after a full scan they are the
        // best match, or -1 if none passed 0.7.
        if (genreId != -1L)
          genreName = name;
        else
          genreId = -1L;
        genreCursor.close();
      }
      else
      {
        genreName = null;
        genreId = -1L;
      }
      // Counting under the stored id still works when no match was found; the display name then
      // falls back to the stored one.
      if (genreId == -1L)
        genreId = this.mediaId;
      String displayName = genreName == null ? this.path : genreName;
      String selection = "is_music=1";
      String[] selectionArgs = null;
      if (folder != null)
      {
        selection = "is_music=1" + " AND _data LIKE ?";
        selectionArgs = new String[] { folder + "/%" };
      }
      // Artists are counted by artist_key among the genre's members, and the folder limit is
      // applied to the members' paths.
      Cursor artistCount = MusicUtils.query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId), new String[] { "count(distinct artist_key)" }, selection, selectionArgs, null);
      int artists = 0;
      if (artistCount != null)
      {
        if (artistCount.moveToFirst())
          artists = artistCount.getInt(0);
        artistCount.close();
      }
      Cursor albumCount = MusicUtils.query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId), new String[] { "count(distinct album_id)" }, selection, selectionArgs, null);
      int albums = 0;
      if (albumCount != null)
      {
        if (albumCount.moveToFirst())
          albums = albumCount.getInt(0);
        albumCount.close();
      }
      MatrixCursor genreRow = new MatrixCursor(genreColumns);
      genreRow.addRow(new Object[] { Long.valueOf(genreId), displayName, Integer.valueOf(artists), Integer.valueOf(albums) });
      result = genreRow;
    }
    else if (this.kind == -5)
    {
      // Folder counts use the stored path and ignore the folder parameter.
      String[] selectionArgs = { this.path + "/%" };
      Cursor artistCount = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(distinct artist_id)" }, "_data LIKE ? AND title != ''", selectionArgs, null);
      int artists;
      if (artistCount != null)
      {
        artists = artistCount.moveToFirst() ? artistCount.getInt(0) : 0;
        artistCount.close();
      }
      else
      {
        artists = 0;
      }
      MatrixCursor folderRow = new MatrixCursor(folderColumns);
      folderRow.addRow(new Object[] { this.title, this.path, Integer.valueOf(artists) });
      result = folderRow;
    }
    else
    {
      // Playlists delegate to MusicUtils; kinds not handled above give null.
      result = this.kind == -7 ? MusicUtils.queryPlaylistInfo(context, this.path, this.mediaId, folder) : null;
    }
    return result;
  }

  // Queries the songs of this favorite; when the stored item no longer matches the media store,
  // the closest match is looked up and the stored favorite is updated.
  public final Cursor resolveAndQuery(Context context, String folder, String filter, String sortOrder)
  {
    Cursor result;
    // Same candidate query and scan as the genre branch of queryMatches, but here the result is
    // written back through replaceItem before the songs are queried.
    if (this.kind == -3)
    {
      Cursor genreCursor = MusicUtils.query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] { "_id", "name" }, "(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1)) OR name='Podcast') AND name != ''", null, null);
      long genreId;
      if (genreCursor != null)
      {
        double bestScore = 0.0D;
        SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
        long bestId = -1L;
        String currentName = null;
        String bestName = null;
        while (true)
        {
          if (!genreCursor.moveToNext())
          {
            genreId = bestId;
            break;
          }
          genreId = genreCursor.getLong(0);
          String name = genreCursor.getString(1);
          double score = scorer.similarity(name, this.path);
          if ((score > 0.7D) && (score > bestScore))
          {
            // Keeps the exact name so the replaceItem call below gets it along with the stored id.
            if ((score == 1.0D) && (genreId == this.mediaId))
            {
              bestName = name;
              break;
            }
            bestScore = score;
            bestName = name;
            bestId = genreId;
          }
          else if (genreId == this.mediaId)
          {
            currentName = name;
          }
        }
        // A match, including an exact hit on the stored id, is recorded with its name as both
        // title and path.
        if (genreId != -1L)
        {
          ArtworkCache.getInstance(context).replaceItem(this.targetId, -3, bestName, genreId, bestName, -1L, -1L);
        }
        else
        {
          // No match passed 0.7, but the stored genre id still exists under another name, so that
          // name is recorded while the id is passed as -1.
          if ((currentName != null) && (!currentName.equals(this.path)))
            ArtworkCache.getInstance(context).replaceItem(this.targetId, -3, currentName, -1L, currentName, -1L, -1L);
          genreId = -1L;
        }
        genreCursor.close();
      }
      else
      {
        genreId = -1L;
      }
      // Without a match, the songs of the stored genre id are queried as before.
      result = querySongs(context, genreId == -1L ? this.mediaId : genreId, null, folder, filter, sortOrder);
    }
    else if (this.kind == -1)
    {
      // The songs are queried first: if the first song's album name still equals the stored one,
      // that cursor is returned with no fuzzy search.
      result = querySongs(context, this.mediaId, null, folder, filter, sortOrder);
      String album;
      if ((result != null) && (result.moveToFirst()))
      {
        album = result.getString(result.getColumnIndexOrThrow("album"));
        if ((album != null) && (album.equals(this.path)))
          return result;
      }
      else
      {
        album = null;
      }
      Cursor allAlbums = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "_id", "album" }, null, null, null);
      if (allAlbums != null)
      {
        double bestScore = 0.0D;
        SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
        long bestId = -1L;
        String bestName = null;
        while (allAlbums.moveToNext())
        {
          String name = allAlbums.getString(1);
          if (name != null)
          {
            double score = scorer.similarity(name, this.path);
            if ((score > 0.7D) && (score > bestScore))
            {
              bestId = allAlbums.getLong(0);
              bestName = name;
              if (score == 1.0D)
                break;
              bestScore = score;
            }
          }
        }
        // Rewrites and requeries only when the best match differs from the stored one in id or
        // name; the first cursor is closed because a new one replaces it.
        if ((bestId != -1L) && ((bestId != this.mediaId) || (!bestName.equals(this.path))))
        {
          ArtworkCache.getInstance(context).replaceItem(this.targetId, -1, bestName, bestId, bestName, bestId, -1L);
          if (result != null)
            result.close();
          allAlbums.close();
          return querySongs(context, bestId, null, folder, filter, sortOrder);
        }
        allAlbums.close();
      }
      // When no better album was found, the album name read from the first song is recorded under
      // the stored id, and the original cursor is returned.
      if (album != null)
        ArtworkCache.getInstance(context).replaceItem(this.targetId, -1, album, this.mediaId, album, this.mediaId, -1L);
    }
    else if (this.kind == -2)
    {
      // Same check-then-search flow as albums, keyed on the artist name of the first song.
      result = querySongs(context, this.mediaId, null, folder, filter, sortOrder);
      String artist;
      if ((result != null) && (result.moveToFirst()))
      {
        artist = result.getString(result.getColumnIndexOrThrow("artist"));
        if ((artist != null) && (artist.equals(this.path)))
          return result;
      }
      else
      {
        artist = null;
      }
      Cursor allArtists = MusicUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { "_id", "artist" }, null, null, null);
      if (allArtists != null)
      {
        double bestScore = 0.0D;
        SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
        long bestId = -1L;
        String bestName = null;
        while (allArtists.moveToNext())
        {
          String name = allArtists.getString(1);
          if (name != null)
          {
            double score = scorer.similarity(name, this.path);
            if ((score > 0.7D) && (score > bestScore))
            {
              bestId = allArtists.getLong(0);
              bestName = name;
              if (score == 1.0D)
                break;
              bestScore = score;
            }
          }
        }
        // The corrected id is passed as both media id and artist id, with the album id as -1.
        if ((bestId != -1L) && ((bestId != this.mediaId) || (!bestName.equals(this.path))))
        {
          ArtworkCache.getInstance(context).replaceItem(this.targetId, -2, bestName, bestId, bestName, -1L, bestId);
          if (result != null)
            result.close();
          allArtists.close();
          return querySongs(context, bestId, null, folder, filter, sortOrder);
        }
        allArtists.close();
      }
      if (artist != null)
        ArtworkCache.getInstance(context).replaceItem(this.targetId, -2, artist, this.mediaId, artist, -1L, this.mediaId);
    }
    else if (this.kind == -8)
    {
      String composer = this.path;
      String[] selectionArgs = { composer };
      // This presence check ignores the folder, so a composer with no tracks in the chosen folder
      // is not renamed.
      Cursor trackCount = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "count(distinct _id)" }, "composer=? AND is_music=1", selectionArgs, null);
      int tracks = 0;
      if (trackCount != null)
      {
        if (trackCount.moveToFirst())
          tracks = trackCount.getInt(0);
        trackCount.close();
      }
      // Only a composer with no tracks at all starts the fuzzy search.
      if (tracks == 0)
      {
        Cursor allComposers = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "distinct composer" }, null, null, null);
        if (allComposers != null)
        {
          double bestScore = 0.0D;
          SimilarityScorer scorer = new DelegatingScorer(new LevenshteinSimilarity());
          String bestName = null;
          while (allComposers.moveToNext())
          {
            String name = allComposers.getString(0);
            if (name != null)
            {
              double score = scorer.similarity(name, composer);
              if ((score > 0.7D) && (score > bestScore))
              {
                if (score == 1.0D)
                {
                  bestName = name;
                  break;
                }
                bestScore = score;
                bestName = name;
              }
            }
          }
          allComposers.close();
          // An exact hit leaves bestName equal to the stored name, so no rewrite is made and the
          // stored name is queried below.
          if ((bestName != null) && (!bestName.equals(composer)))
          {
            ArtworkCache.getInstance(context).replaceItem(this.targetId, -8, bestName, -1L, bestName, -1L, -1L);
            return querySongs(context, -1L, bestName, folder, filter, sortOrder);
          }
        }
      }
      // Composer songs always go through querySongs with -1 as the id, since the composer name is
      // the only key.
      result = querySongs(context, -1L, composer, folder, filter, sortOrder);
    }
    else if (this.kind == -4)
    {
      // Looks up the song by its exact file path; folder, filter and sort order are not used for
      // this kind.
      result = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, "_data=?", new String[] { this.path }, null);
      if ((result != null) && (result.moveToFirst()))
      {
        long id = result.getLong(result.getColumnIndexOrThrow("_id"));
        String name = result.getString(result.getColumnIndexOrThrow("title"));
        long album = result.getLong(result.getColumnIndexOrThrow("album_id"));
        long artist = result.getLong(result.getColumnIndexOrThrow("artist_id"));
        // Records the song again if its id, title, album id or artist id changed while the path
        // stayed the same; a title that is null in the store makes this equals call throw.
        if ((id != this.mediaId) || (!this.title.equals(name)) || (album != this.albumId) || (artist != this.artistId))
          ArtworkCache.getInstance(context).replaceItem(this.targetId, -4, name, id, this.path, album, artist);
      }
    }
    else if (this.kind == -5)
    {
      // Builds the same filtered folder selection as querySongs, but without an is_music limit, so
      // any audio file under the folder is included.
      StringBuilder selection = new StringBuilder();
      selection.append("_data LIKE ? AND title != ''");
      String[] selectionArgs;
      if (filter != null)
      {
        String[] keywords = filter.split(" ");
        // Slot 0 holds the folder pattern. Example: path "/sdcard/Music" and filter "a b" give
        // ["/sdcard/Music/%", "%key(a)%", "%key(b)%"].
        selectionArgs = new String[keywords.length + 1];
        selectionArgs[0] = (this.path + "/%");
        Collator.getInstance().setStrength(0);
        for (int i = 0; i < keywords.length; i++)
          selectionArgs[(i + 1)] = ("%" + MediaStore.Audio.keyFor(keywords[i]).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
        for (int i = 0; i < keywords.length; i++)
        {
          selection.append(" AND ");
          selection.append("artist_key||");
          selection.append("title_key LIKE ? ESCAPE '\\'");
        }
      }
      else
      {
        selectionArgs = new String[] { this.path + "/%" };
      }
      result = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songColumns, selection.toString(), selectionArgs, sortOrder);
    }
    else if (this.kind == -6)
    {
      // Videos are matched by exact path; only a change of id or title is written back.
      result = MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, "_data=?", new String[] { this.path }, null);
      if ((result != null) && (result.moveToFirst()))
      {
        long id = result.getLong(result.getColumnIndexOrThrow("_id"));
        String name = result.getString(result.getColumnIndexOrThrow("title"));
        if ((id != this.mediaId) || (!this.title.equals(name)))
          ArtworkCache.getInstance(context).replaceItem(this.targetId, -6, name, id, this.path, -1L, -1L);
      }
    }
    else
    {
      if (this.kind == -7)
      {
        // A non-negative mediaId names a regular playlist whose tracks are queried directly.
        if (this.mediaId >= 0L)
          return MusicUtils.queryPlaylistTracks(context, this.mediaId, filter, sortOrder);
        // A negative mediaId is passed to the playlist manager as an int type, together with the
        // stored path, to find a smart playlist.
        SmartPlaylist playlist = PlaylistManager.getInstance(context).getPlaylistOrFirstOfType(this.path, (int) this.mediaId);
        if (playlist != null)
          return playlist.query(context, null, folder, filter);
      }
      // Unknown kinds, or a smart playlist that cannot be found, give null.
      result = null;
    }
    return result;
  }

  /**
   * Gives the loader this entry and the folder so the query can run off the main thread.
   */
  public final Loader createLoader(Context context, String folder)
  {
    return new ArtworkQueryLoader(context, this, folder);
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final int getKind()
  {
    return this.kind;
  }

  public final long getMediaId()
  {
    return this.mediaId;
  }

  public final int getTargetId()
  {
    return this.targetId;
  }

  /**
   * Two entries are equal when their targetId matches, whatever their other fields hold; hashCode
   * follows the same rule.
   */
  @Override
  public final boolean equals(Object other)
  {
    boolean equal = true;
    if (other != this)
    {
      if (!(other instanceof FavoriteEntry))
        equal = false;
      else if (((FavoriteEntry) other).targetId != this.targetId)
        equal = false;
    }
    return equal;
  }

  public final long getAlbumId()
  {
    return this.albumId;
  }

  /**
   * Fields are joined with "^" inside FAV{...} in the order parse reads them; a null path is
   * written as an empty field.
   */
  public final String serialize()
  {
    return new StringBuilder().append("FAV{").append(this.targetId).append("^").append(this.kind).append("^").append(this.title).append("^").append(this.mediaId).append("^").append(this.path != null ? this.path : "").append("^").append(this.albumId).append("^").append(this.artistId).append("}").toString();
  }

  /**
   * Returns targetId, consistent with equals.
   */
  @Override
  public final int hashCode()
  {
    return this.targetId;
  }
}
