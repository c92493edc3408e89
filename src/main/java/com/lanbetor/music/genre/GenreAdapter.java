/*
 * Binds genre cursor rows to square grid cells, shows each genre's art or a placeholder, tracks
 * multi-select state and supplies fast-scroll sections. newView builds a GenreRowTag for each
 * cell, and bindView fills it each time a row is shown. Selected rows are kept as (position, id)
 * pairs; toggling adds or removes a pair and redraws, and leaving selection mode clears them all.
 * swapCursor caches the column indexes and builds or reuses the section indexer. changeCursor
 * throws, so a new cursor has to come through swapCursor.
 */
package com.lanbetor.music.genre;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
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

final class GenreAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {
   private final ArtIntentListener activity;
   private final String alphabet;
   private int idColumn;
   private int nameColumn;
   /**
    * Must be set before swapCursor runs, or no section indexer is built.
    */
   private boolean sectionsEnabled;
   private boolean selectionMode;
   /**
    * IntLongPair entries in the order they were toggled on; remove and contains depend on
    * IntLongPair equality.
    */
   private final ArrayList selectedItems;
   private final ListRowIds settings;
   /**
    * Stays null until a cursor arrives with sections enabled; while it is null, the section
    * methods fall back to 0 or a single blank section.
    */
   private CursorSectionIndexer sectionIndexer;
   private final String unknownGenreName;
   final GenreFragment2 fragment;
   /**
    * Width and height in pixels given to every cell, taken from the unpadded grid column width.
    */
   private int thumbSize;

   public GenreAdapter(GenreFragment2 genrefragment, String[] from, int[] to) {
      super(genrefragment.activity, R.layout.grid_item_common, null, from, to);
      this.fragment = genrefragment;
      this.activity = (ArtIntentListener)genrefragment.activity;
      this.unknownGenreName = genrefragment.activity.getString(R.string.unknown_genre_name);
      this.alphabet = genrefragment.activity.getString(R.string.fast_scroll_alphabet);
      this.settings = genrefragment.themeIcons.getListRowIds();
      this.thumbSize = ArtworkHelper2.getGridColumnWidthUnpadded(genrefragment.activity);
      this.selectedItems = new ArrayList();
   }

   public final void enableSections() {
      this.sectionsEnabled = true;
   }

   /**
    * remove returns false when the pair is absent, and only then is the pair added. Toggling the
    * same pair twice therefore leaves the selection unchanged.
    */
   public final void toggleSelection(int position, long id) {
      IntLongPair item = new IntLongPair(position, id);
      if(!this.selectedItems.remove(item)) {
         this.selectedItems.add(item);
      }

      this.notifyDataSetChanged();
   }

   /**
    * Turning selection mode off also drops every selected pair.
    */
   public final void setSelectionMode(boolean enabled) {
      if(enabled) {
         this.selectionMode = true;
         this.notifyDataSetChanged();
      } else {
         this.selectionMode = false;
         this.selectedItems.clear();
         this.notifyDataSetChanged();
      }

   }

   /**
    * positions and ids are parallel arrays, and ids must be at least as long as positions. A pair
    * that appears twice in the input cancels itself out.
    */
   public final void toggleSelections(int[] positions, long[] ids) {
      for(int index = 0; index < positions.length; ++index) {
         IntLongPair item = new IntLongPair(positions[index], ids[index]);
         if(!this.selectedItems.remove(item)) {
            this.selectedItems.add(item);
         }
      }

      this.notifyDataSetChanged();
   }

   public final boolean isSelectionMode() {
      return this.selectionMode;
   }

   @Override
   public final void bindView(View view, Context context, Cursor cursor) {
      // Relies on the tag that newView attached.
      GenreRowTag tag = (GenreRowTag)view.getTag();
      String name = cursor.getString(this.nameColumn);
      // Unknown genres show the localized name and skip the art lookup entirely.
      boolean unknown = MusicUtils.isUnknown(name);
      String title = unknown ? this.unknownGenreName : name;
      tag.title.setText(title);
      long genreId = cursor.getLong(this.idColumn);
      tag.genreId = genreId;
      if(!unknown) {
         ArtDrawableResult art = ArtworkCache.getIdCacheDDrawableDefault(context, Long.valueOf(genreId), name, this.fragment.artSize, this.fragment.artSize);
         // A fetch request goes out only when the lookup has isCached set and art is enabled in
         // the fragment; otherwise the placeholder stays.
         if(art.drawable == null) {
            tag.iconSecondary.setImageDrawable(this.fragment.placeholderArt);
            // Ask the host to fetch the missing genre art
            if(art.isCached && this.fragment.artEnabled) {
               Intent intent = new Intent();
               intent.setAction("com.tbig.lanbetor.genreartupdate");
               intent.putExtra("genre", name);
               intent.putExtra("genreid", genreId);
               this.activity.handleIntent(intent);
            }
         } else {
            tag.iconSecondary.setImageDrawable(art.drawable);
         }

         tag.artLoaded = true;
      } else {
         tag.iconSecondary.setImageDrawable(this.fragment.placeholderArt);
         tag.artLoaded = true;
      }

      // A cell is highlighted only in selection mode, and only when both its current cursor
      // position and its id match a stored pair. A row whose position shifted after a reload
      // therefore shows as unselected.
      boolean selected = this.selectionMode && this.selectedItems.contains(new IntLongPair(cursor.getPosition(), genreId));
      // The badge stops taking clicks while its cell is selected.
      if(selected) {
         tag.overlay.setSelected(true);
         tag.badge.setSelected(true);
         tag.badge.setClickable(false);
      } else {
         tag.overlay.setSelected(false);
         tag.badge.setSelected(false);
         tag.badge.setClickable(true);
      }

      // The holder carries the row's id, position, name and unknown flag for the per-cell menu;
      // checked is the unknown flag, which GenreArtClickListener reads.
      tag.holder.itemId = genreId;
      tag.holder.position = cursor.getPosition();
      tag.holder.title = name;
      tag.holder.checked = unknown;
   }

   public final int getSelectedCount() {
      return this.selectedItems.size();
   }

   @Override
   public final void changeCursor(Cursor cursor) {
      throw new RuntimeException();
   }

   /**
    * Ids come out in toggle order and line up index by index with getSelectedPositions.
    */
   public final long[] getSelectedIds() {
      long[] ids = new long[this.selectedItems.size()];

      for(int index = 0; index < this.selectedItems.size(); ++index) {
         IntLongPair item = (IntLongPair)this.selectedItems.get(index);
         ids[index] = item.id;
      }

      return ids;
   }

   public final int[] getSelectedPositions() {
      int[] positions = new int[this.selectedItems.size()];

      for(int index = 0; index < this.selectedItems.size(); ++index) {
         IntLongPair item = (IntLongPair)this.selectedItems.get(index);
         positions[index] = item.position;
      }

      return positions;
   }

   /**
    * Throws IndexOutOfBoundsException when nothing is selected; it returns the earliest toggled
    * pair still selected.
    */
   public final int getFirstSelectedPosition() {
      return ((IntLongPair)this.selectedItems.get(0)).position;
   }

   @Override
   public final int getPositionForSection(int section) {
      if(this.sectionIndexer != null) {
         section = this.sectionIndexer.getPositionForSection(section);
      } else {
         section = 0;
      }

      return section;
   }

   @Override
   public final int getSectionForPosition(int position) {
      if(this.sectionIndexer != null) {
         position = this.sectionIndexer.getSectionForPosition(position);
      } else {
         position = 0;
      }

      return position;
   }

   /**
    * Never returns null: with no indexer, or no sections from it, a single blank section is used.
    */
   @Override
   public final Object[] getSections() {
      Object[] sections;
      String[] placeholder;
      if(this.sectionIndexer != null) {
         sections = this.sectionIndexer.getSections();
         if(sections == null) {
            placeholder = new String[1];
            placeholder[0] = " ";
            sections = placeholder;
         }
      } else {
         placeholder = new String[1];
         placeholder[0] = " ";
         sections = placeholder;
      }

      return sections;
   }

   @Override
   public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      View view = this.fragment.themeIcons.inflateGridItem(parent);
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // Each cell is made square at thumbSize, and the title width is set to artSize.
      int width = this.thumbSize;
      layoutParams.width = width;
      int height = this.thumbSize;
      layoutParams.height = height;
      GenreRowTag tag = new GenreRowTag();
      tag.title = (TextView)view.findViewById(this.settings.titleId);
      TextView titleView = tag.title;
      int artSize = this.fragment.artSize;
      titleView.setWidth(artSize);
      tag.icon = (ImageView)view.findViewById(this.settings.iconId);
      tag.iconSecondary = (ImageView)view.findViewById(this.settings.iconSecondaryId);
      tag.badge = (ImageView)view.findViewById(this.settings.badgeId);
      // Each cell gets one holder, shared by its popup menu callback and its badge click listener,
      // and bindView refreshes it.
      ArtMenuItemListener holder = new ArtMenuItemListener(this.fragment);
      tag.holder = holder;
      MenuHelper menuHelper = MenuHelper.createWithAnchor(context, tag.badge);
      menuHelper.setCallback(tag.holder);
      ImageView menuView = tag.badge;
      GenreArtClickListener clickListener = new GenreArtClickListener(this, menuHelper, tag.holder);
      menuView.setOnClickListener(clickListener);
      tag.overlay = (ImageView)view.findViewById(this.settings.overlayId);
      // The touch listener sets ripple hotspots, a call available only from API 21.
      if(Build.VERSION.SDK_INT >= 21) {
         ImageView checkView = tag.overlay;
         GenreTouchListener touchListener = new GenreTouchListener(this);
         checkView.setOnTouchListener(touchListener);
      }

      view.setTag(tag);
      return view;
   }

   @Override
   public final Cursor swapCursor(Cursor cursor) {
      // A null cursor keeps the old column indexes and indexer but is still passed on to the
      // superclass. A cursor lacking _id or name makes getColumnIndexOrThrow throw.
      if(cursor != null) {
         this.idColumn = cursor.getColumnIndexOrThrow("_id");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         this.nameColumn = nameIndex;
         if(this.sectionsEnabled) {
            if(this.sectionIndexer != null) {
               // The existing indexer is pointed at the new cursor rather than rebuilt.
               this.sectionIndexer.setCursor(cursor);
            } else {
               CursorSectionIndexer indexer = new CursorSectionIndexer(cursor, this.nameColumn, this.alphabet);
               this.sectionIndexer = indexer;
            }
         } else {
            this.sectionIndexer = null;
         }
      }

      return super.swapCursor(cursor);
   }
}
