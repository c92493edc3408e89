/*
 * Binds composer rows from a cursor into square grid items and keeps a multi-selection as pairs of
 * position and id. Each new view gets an ArtistTask holder, a menu listener and a badge click
 * listener. bindView fills the holder, chooses cached art or the default image, and asks the
 * activity to fetch art when none is cached. swapCursor finds the columns and rebuilds or drops
 * the section indexer before handing the cursor to the base class, so it must run before any row
 * is bound. Selection marks are drawn only while selection mode is on, and turning the mode off
 * clears the selection.
 */
package com.lanbetor.music.artist2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanbetor.music.CursorSectionIndexer;
import com.lanbetor.music.IntLongPair;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtDrawableResult;
import com.lanbetor.music.artwork.ArtIntentListener;
import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.rows.ListRowIds;

import java.util.ArrayList;

final class ArtistCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
   /**
    * Selected rows as IntLongPair values, kept in the order they were first selected. remove and
    * contains compare by equals, so toggling with a fresh pair matches an existing entry only
    * through IntLongPair's equality.
    */
   private ArrayList selected;
   private boolean selectionMode;
   final ComposerFragment owner;
   private final ListRowIds settings;
   private final ArtIntentListener artworkLoader;
   private int artSize;
   private final Drawable placeholder;
   /**
    * Both column indexes are set in swapCursor and read in bindView, so a cursor must be swapped
    * in before any row binds.
    */
   private int idColumn;
   private int composerColumn;
   /**
    * Null while sections are off or before a cursor arrives. In that case the SectionIndexer
    * methods return position 0, section 0 and a single blank section.
    */
   private CursorSectionIndexer sectionIndexer;
   /**
    * Read only on the next non-null swapCursor, so changing it does not rebuild the indexer by
    * itself.
    */
   private boolean showSections;
   private final String alphabet;
   private final String unknownComposerName;

   public ArtistCursorAdapter(ComposerFragment fragment, String[] from, int[] to) {
      super(fragment.activity, R.layout.list_item_icon, null, from, to);
      this.owner = fragment;
      this.artworkLoader = (ArtIntentListener)fragment.activity;
      this.unknownComposerName = fragment.activity.getString(R.string.unknown_composer_name);
      this.alphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
      this.placeholder = fragment.artistSettings.getPlayingGridIcon();
      this.settings = fragment.artistSettings.getListRowIds();
      this.artSize = ArtworkHelper2.getGridColumnWidthUnpadded(fragment.activity);
      this.selected = new ArrayList();
   }

   public ArtistCursorAdapter(ComposerFragment fragment, String[] from, int[] to, byte variant) {
      // Passes flags 0 to the base adapter; the byte parameter only selects this overload.
      super(fragment.activity, R.layout.list_item_icon, null, from, to, 0);
      this.owner = fragment;
      this.artworkLoader = (ArtIntentListener)fragment.activity;
      this.unknownComposerName = fragment.activity.getString(R.string.unknown_composer_name);
      this.alphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
      this.placeholder = fragment.artistSettings.getPlayingGridIcon();
      this.settings = fragment.artistSettings.getListRowIds();
      this.artSize = ArtworkHelper2.getGridColumnWidthUnpadded(fragment.activity);
      this.selected = new ArrayList();
   }

   /**
    * Removes the pair if it is present and adds it if it is absent, then redraws. For example,
    * tapping position 3 twice leaves the selection as it was.
    */
   public final void toggleSelection(int position, long id) {
      IntLongPair pair = new IntLongPair(position, id);
      if(!this.selected.remove(pair)) {
         this.selected.add(pair);
      }

      this.notifyDataSetChanged();
   }

   public final void setSectionsEnabled(boolean enabled) {
      this.showSections = enabled;
   }

   /**
    * Applies the same toggle to each index of the two parallel arrays and redraws once at the end.
    * ids must be at least as long as positions, or an index error is thrown.
    */
   public final void toggleSelections(int[] positions, long[] ids) {
      for(int i = 0; i < positions.length; ++i) {
         IntLongPair pair = new IntLongPair(positions[i], ids[i]);
         if(!this.selected.remove(pair)) {
            this.selected.add(pair);
         }
      }

      this.notifyDataSetChanged();
   }

   public final boolean isSelectionMode() {
      return this.selectionMode;
   }

   public final int getSelectedCount() {
      return this.selected.size();
   }

   /**
    * Both branches redraw so the selection marks appear or disappear at once. Turning the mode off
    * also empties the selection, so the selected count drops to 0.
    */
   public final void setSelectionMode(boolean mode) {
      if(mode) {
         this.selectionMode = true;
         this.notifyDataSetChanged();
      } else {
         this.selectionMode = false;
         this.selected.clear();
         this.notifyDataSetChanged();
      }

   }

   @Override
   public final void bindView(View view, Context context, Cursor cursor) {
      // The holder was attached in newView, and the view may be recycled from another row.
      ArtistTask holder = (ArtistTask)view.getTag();
      String name = cursor.getString(this.composerColumn);
      boolean unknown = MusicUtils.isUnknown(name);
      String displayName;
      if(unknown) {
         displayName = this.unknownComposerName;
      } else {
         displayName = name;
      }

      holder.title.setText(displayName);
      holder.artistName = name;
      // Art is looked up only for known composers, and only when the fragment reports that there
      // are artists. The lookup is sized by the fragment's artSize.
      if(!unknown && this.owner.hasArtists) {
         ArtDrawableResult result = ArtworkCache.getLargeAlbumDrawable(context, null, name, this.owner.artSize, this.owner.artSize);
         if(result.drawable == null) {
            holder.iconSecondary.setImageDrawable(this.owner.defaultArt);
            boolean isCached = result.isCached;
            boolean showArt = this.owner.showArt;
            // A fetch request goes to the activity only when the cache reports the entry and art
            // display is on. It is sent with id -1, so only the name identifies the composer.
            if(isCached && showArt) {
               Intent intent = new Intent();
               intent.setAction("com.tbig.lanbetor.artistartupdate");
               intent.putExtra("artist", name);
               intent.putExtra("artistid", -1L);
               this.artworkLoader.handleIntent(intent);
            }
         } else {
            holder.iconSecondary.setImageDrawable(result.drawable);
         }

         holder.selected = true;
      } else {
         holder.iconSecondary.setImageDrawable(this.owner.defaultArt);
         holder.selected = true;
      }

      long id = cursor.getLong(this.idColumn);
      boolean isSelected;
      // A row is marked only in selection mode. The match needs both the cursor position and the
      // id, so a row that moves to another position after a reload is no longer marked.
      if(this.selectionMode && this.selected.contains(new IntLongPair(cursor.getPosition(), id))) {
         isSelected = true;
      } else {
         isSelected = false;
      }

      if(isSelected) {
         holder.overlay.setSelected(true);
         holder.badge.setSelected(true);
         // Selected rows get an unclickable badge, so their popup menu cannot be opened.
         holder.badge.setClickable(false);
      } else {
         holder.overlay.setSelected(false);
         holder.badge.setSelected(false);
         holder.badge.setClickable(true);
      }

      // The shared menu listener is refreshed on every bind because views are recycled. It carries
      // this row's id, position, name and unknown flag to the menu actions.
      holder.loader.artistId = id;
      holder.loader.position = cursor.getPosition();
      holder.loader.artistName = name;
      holder.loader.isUnknown = unknown;
      // The main icon is cleared so a recycled view does not keep the image of a previous row.
      holder.icon.setImageDrawable(null);
   }

   /**
    * Ids are returned in selection order, matching the order of getSelectedPositions.
    */
   public final long[] getSelectedIds() {
      long[] ids = new long[this.selected.size()];

      for(int i = 0; i < this.selected.size(); ++i) {
         ids[i] = ((IntLongPair)this.selected.get(i)).id;
      }

      return ids;
   }

   @Override
   public final void changeCursor(Cursor cursor) {
      // This always throws, so cursors must be supplied through swapCursor.
      throw new RuntimeException();
   }

   public final int[] getSelectedPositions() {
      int[] positions = new int[this.selected.size()];

      for(int i = 0; i < this.selected.size(); ++i) {
         positions[i] = ((IntLongPair)this.selected.get(i)).position;
      }

      return positions;
   }

   /**
    * This throws if nothing is selected. ArtistActionCallback calls it only when exactly one row
    * is selected.
    */
   public final int getFirstSelectedPosition() {
      return ((IntLongPair)this.selected.get(0)).position;
   }

   @Override
   public final int getPositionForSection(int section) {
      int position;
      if(this.sectionIndexer != null) {
         position = this.sectionIndexer.getPositionForSection(section);
      } else {
         position = 0;
      }

      return position;
   }

   @Override
   public final int getSectionForPosition(int position) {
      int section;
      if(this.sectionIndexer != null) {
         section = this.sectionIndexer.getSectionForPosition(position);
      } else {
         section = 0;
      }

      return section;
   }

   /**
    * The result is never null: with no indexer, or when the indexer returns null, a one-entry
    * array holding a space is returned.
    */
   @Override
   public final Object[] getSections() {
      Object[] sections;
      if(this.sectionIndexer != null) {
         sections = this.sectionIndexer.getSections();
         if(sections == null) {
            String[] blank = new String[]{" "};
            sections = blank;
         }
      } else {
         String[] blank = new String[]{" "};
         sections = blank;
      }

      return sections;
   }

   @Override
   public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      ViewGroup.LayoutParams params;
      // Each item is sized as a square of the adapter's artSize, while the title width uses the
      // fragment's artSize.
      View v = this.owner.artistSettings.inflateListItem(parent);
      params = v.getLayoutParams();
      params.width = this.artSize;
      params.height = this.artSize;

      ArtistTask artistTask = new ArtistTask();
      artistTask.title = (TextView)v.findViewById(this.settings.titleId);
      artistTask.title.setWidth(this.owner.artSize);
      artistTask.icon = (ImageView)v.findViewById(this.settings.iconId);
      artistTask.iconSecondary = (ImageView)v.findViewById(this.settings.iconSecondaryId);
      artistTask.badge = (ImageView)v.findViewById(this.settings.badgeId);
      // One menu listener per view is shared by the popup menu and the badge click listener, so
      // the values that bindView writes reach both of them.
      ArtistMenuItemListener loader = new ArtistMenuItemListener(this.owner, (byte)0);
      artistTask.loader = loader;
      MenuHelper menuHelper = MenuHelper.createWithAnchor(context, artistTask.badge);
      menuHelper.setCallback(loader);
      artistTask.badge.setOnClickListener(new ArtworkClickListener2(this, menuHelper, loader));
      artistTask.overlay = (ImageView)v.findViewById(this.settings.overlayId);
      // Touch hotspots for the overlay are set only on API 21 and higher.
      if(Build.VERSION.SDK_INT >= 21) {
         artistTask.overlay.setOnTouchListener(new HotspotTouchListener(this));
      }

      v.setTag(artistTask);
      return v;
   }

   @Override
   public final Cursor swapCursor(Cursor cursor) {
      if(cursor != null) {
         // These lookups throw if the cursor lacks an _id or composer column. An existing indexer
         // is reused with the new cursor, and a new one is built only if none exists.
         this.idColumn = cursor.getColumnIndexOrThrow("_id");
         this.composerColumn = cursor.getColumnIndexOrThrow("composer");
         if (this.showSections) {
            if (this.sectionIndexer != null) {
               this.sectionIndexer.setCursor(cursor);
            } else {
               this.sectionIndexer = new CursorSectionIndexer(cursor, this.composerColumn, this.alphabet);
            }
         } else {
            this.sectionIndexer = null;
         }
      }

      // When the cursor is null, the column indexes and the indexer keep their old values.
      Cursor previous = super.swapCursor(cursor);
      return previous;
   }

}
