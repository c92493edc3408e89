/*
 * Handles drop events from the drag-sort list. For the now-playing queue, the move is applied to
 * the in-memory queue cursor and the queue position is re-read. For a playlist, the play_order of
 * the moved row and of every row between source and target is rewritten in one batch on the
 * playlist members table, while matching position overrides are recorded in the adapter. On
 * success the loader restarts, the playlist is marked modified, its cached artwork key is dropped
 * and the host is notified; on failure the overrides are cleared.
 */
package com.lanbetor.music.track;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.TrackEventListener;
import com.lanbetor.music.artwork.ArtworkCache;

import java.util.ArrayList;

final class TrackDragListener implements DragSortListView.DropListener {
      final TrackListFragment fragment;

      TrackDragListener(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void drop(int from, int to) {
         if(this.fragment.isNowPlaying) {
            this.fragment.skipScrollRestore = true;
            ((QueueCursor)this.fragment.cursor).moveItem(from, to);
            // The queue position is re-read because moving a row past the playing track shifts
            // that track's index.
            this.fragment.currentIndex = MusicUtils.getQueuePosition();
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.host.onPlayPaused(this.fragment.playlistName, this.fragment.playlistId);
         } else {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Playlist members are addressed on the "external" volume by playlistId.
            String volumeName = "external";
            Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri(volumeName, this.fragment.playlistId);
            ContentResolver resolver = this.fragment.activity.getContentResolver();
            // Throws if the cursor lacks play_order, so only playlist member cursors may reach
            // this branch.
            int playOrderColumn = this.fragment.cursor.getColumnIndexOrThrow("play_order");
            long previousOrder;
            int position;
            String[] selectionArgs;
            // The dragged row takes the target's play order; each row in between takes its neighbour's.
            if(from < to) {
               // Example with rows 0-3 at play orders 10, 20, 30, 40 and from=1, to=3: row 1 gets
               // 40, row 2 gets 20 and row 3 gets 30, so the new order is 0, 2, 3, 1; the
               // overrides recorded are (3,1), (1,2) and (2,3).
               this.fragment.adapter.putPositionOverride(to, from);
               this.fragment.cursor.moveToPosition(to);
               long targetOrder = this.fragment.cursor.getLong(playOrderColumn);
               this.fragment.cursor.moveToPosition(from);
               previousOrder = this.fragment.cursor.getLong(playOrderColumn);
               // Column 0 is read as the member row's _id, which the update's selection matches.
               String movedId = this.fragment.cursor.getString(0);
               ContentProviderOperation movedOperation = ContentProviderOperation.newUpdate(membersUri).withValue("play_order", Long.valueOf(targetOrder)).withSelection("_id=?", new String[]{movedId}).build();
               operations.add(movedOperation);

               for(position = from + 1; position <= to; ++position) {
                  this.fragment.adapter.putPositionOverride(position - 1, position);
                  this.fragment.cursor.moveToPosition(position);
                  selectionArgs = new String[1];
                  selectionArgs[0] = this.fragment.cursor.getString(0);
                  ContentProviderOperation shiftOperation = ContentProviderOperation.newUpdate(membersUri).withValue("play_order", Long.valueOf(previousOrder)).withSelection("_id=?", selectionArgs).build();
                  operations.add(shiftOperation);
                  // previousOrder is read only after this row's update is built, so each row
                  // receives the order its neighbour held before the move.
                  previousOrder = this.fragment.cursor.getLong(playOrderColumn);
               }
            } else if(from > to) {
               // Example with orders 10, 20, 30, 40 and from=3, to=1: row 3 gets 20, row 2 gets 40
               // and row 1 gets 30, so the new order is 0, 3, 1, 2.
               this.fragment.adapter.putPositionOverride(to, from);
               this.fragment.cursor.moveToPosition(to);
               long targetOrder = this.fragment.cursor.getLong(playOrderColumn);
               this.fragment.cursor.moveToPosition(from);
               previousOrder = this.fragment.cursor.getLong(playOrderColumn);
               String movedId = this.fragment.cursor.getString(0);
               ContentProviderOperation movedOperation = ContentProviderOperation.newUpdate(membersUri).withValue("play_order", Long.valueOf(targetOrder)).withSelection("_id=?", new String[]{movedId}).build();
               operations.add(movedOperation);

               for(position = from - 1; position >= to; --position) {
                  this.fragment.adapter.putPositionOverride(position + 1, position);
                  this.fragment.cursor.moveToPosition(position);
                  selectionArgs = new String[1];
                  selectionArgs[0] = this.fragment.cursor.getString(0);
                  ContentProviderOperation shiftOperation = ContentProviderOperation.newUpdate(membersUri).withValue("play_order", Long.valueOf(previousOrder)).withSelection("_id=?", selectionArgs).build();
                  operations.add(shiftOperation);
                  previousOrder = this.fragment.cursor.getLong(playOrderColumn);
               }
            }

            // When from equals to, no operations were built and nothing is written.
            if(from != to) {
               boolean updated = false;

               try {
                  // All updates are submitted in one applyBatch call on the members URI's
                  // authority; any exception is logged and counts as failure.
                  resolver.applyBatch(membersUri.getAuthority(), operations);
                  updated = true;
               } catch (Exception e) {
                  Log.e("TrackListFragment", "Failed to update playlist");
               }

               if(updated) {
                  this.fragment.adapter.notifyDataSetChanged();
                  this.fragment.skipScrollRestore = true;
                  // Restarting loader 0 rereads the members with their new play orders.
                  this.fragment.getLoaderManager().restartLoader(0, null, this.fragment.loaderCallbacks);
                  MusicUtils.markPlaylistModified(this.fragment.activity, this.fragment.playlistName, this.fragment.playlistId);
                  SherlockFragmentActivity hostActivity = this.fragment.activity;
                  String cachedPlaylistName = this.fragment.playlistName;
                  long cachedPlaylistId = this.fragment.playlistId;
                  // The cached artwork entry keyed by this playlist's name and id is dropped
                  // because the playlist's contents changed.
                  ArtworkCache.removeStringKey(cachedPlaylistName, cachedPlaylistId);
                  TrackEventListener listener = this.fragment.host;
                  String changedPlaylistName = this.fragment.playlistName;
                  long changedPlaylistId = this.fragment.playlistId;
                  listener.onPlayPaused(changedPlaylistName, changedPlaylistId);
               } else {
                  // The overrides recorded above are cleared, since the stored order did not
                  // change.
                  this.fragment.adapter.clearPositionOverrides();
               }
            }
         }

      }
   }
