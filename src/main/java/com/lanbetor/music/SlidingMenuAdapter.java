/*
 * Builds and keeps the rows of a sliding menu: a favorites header with one row per entry in the
 * artwork cache, and a browsers header with one row per shown browser tab, placed first or last by
 * the browsers-first setting. Selection, edit mode, drag swaps, swipe dismissal and toggling all
 * change this one row list. Each change is written back either to PlayerSettings (home tab, home
 * favorite, shown and full tab lists) or to the cache. setListView must run before setEditMode.
 * Edit mode adds rows for hidden tabs, and leaving it drops them by rebuilding from browserIds.
 */
package com.lanbetor.music;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.rows.LayoutConfig;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.List;

// Adapter for sliding menu list items.
public final class SlidingMenuAdapter extends com.nhaarman.listviewanimations.ArrayAdapter
        implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager, UndoAdapter {
    private final Context context;
    private final Resources resources;
    /**
     * Source of the favorite rows; removals and swaps of favorite rows are written back to it.
     */
    private final ArtworkCache favorites;
    /**
     * Ids of the shown browser tabs in display order, taken from settings.getTabs(). It is
     * refilled by reloadBrowserItems and saveBrowserOrder, and searched by indexOfBrowser.
     */
    private final List browserIds;
    private final LayoutConfig layoutConfig;
    private final PlayerSettings settings;
    /**
     * Built with the layout's icon id, so a drag starts from that view of a row. It is installed
     * on the list only when edit mode is turned on.
     */
    private final TouchViewDraggableManager draggableManager;
    private final SkinHelper skinHelper;
    /**
     * One placeholder image handed to every row's createView.
     */
    private final Bitmap placeholderBitmap;
    /**
     * Null until setListView. setEditMode and toggleItem on a favorite row use it without a null
     * check.
     */
    private DynamicListView listView;

    /**
     * Id for the next browser row. It only increases, so rows made by a rebuild or by edit mode
     * get ids this adapter has not used before.
     */
    private int nextItemId;
    /**
     * Browser tab id and favorite target id that buildMenuItems marks as selected. selectItem
     * changes both and saves them as home tab and home favorite, using -1 for no favorite.
     */
    private int selectedBrowserId;
    private int selectedFavoriteId;

    /**
     * Passed to each row by getView, and chooses which branch saveBrowserOrder runs.
     */
    private boolean editMode;

    public SlidingMenuAdapter(Context context, PlayerSettings playerSettings, ArtworkCache favoritesArtWorkCache, SkinHelper skinHelper, LayoutConfig layoutConfig, int homeFavorite, int homeTab) {
        this.context = context;
        this.favorites = favoritesArtWorkCache;
        this.settings = playerSettings;
        this.skinHelper = skinHelper;
        this.layoutConfig = layoutConfig;
        this.resources = context.getResources();
        
        this.selectedFavoriteId = homeFavorite;
        this.selectedBrowserId = homeTab;

        this.browserIds = playerSettings.getTabs();
        this.placeholderBitmap = skinHelper.getNowPlayingAlbumBitmap();

        this.draggableManager = new TouchViewDraggableManager(layoutConfig.iconId);

        // One above the browsers header id used in buildMenuItems, so browser row ids start right
        // after it.
        this.nextItemId = 0x729D19;
        
        // Rows are built from the fields assigned above, so this must stay the last step.
        addAll(buildMenuItems());
    }
    
    /**
     * Builds the full row list from the cache and browserIds. Example with two favorites, browsers
     * first and tabs [song, album]: [FavHeader, F0, F1] becomes [BrowsersHeader, FavHeader, F0,
     * F1], then [BrowsersHeader, Song, FavHeader, F0, F1], then [BrowsersHeader, Song, Album,
     * FavHeader, F0, F1].
     */
    private List buildMenuItems() {
        List items = new ArrayList();

        Resources resources = this.resources;
        boolean showBrowsersOnTop = this.settings.isShowBrowsersFirst();

        // Shared by favorites and browsers so at most one row is selected. A matching favorite
        // wins, and a browser can be selected only when no favorite matched.
        boolean foundSelected = false;

        // Insert index for browser rows: the browsers header goes at 0 when browsers come first,
        // otherwise after the last favorite.
        int position = 0;

        items.add(new HeaderItem(0x635AD8, resources.getString(R.string.slidingmenu_favorites)));

        FavoriteEntry[] favoriteEntries = this.favorites.toArray();

        for (int i = 0; i < favoriteEntries.length; ++i) {
            boolean isSelected = false;

            // Only the first favorite whose target id matches is selected; a later entry with the
            // same target id stays unselected.
            if (!foundSelected && favoriteEntries[i].getTargetId() == this.selectedFavoriteId) {
                foundSelected = true;

                isSelected = true;
            }

            // A favorite row's id is the favorites header id plus one plus the entry's index. The
            // id therefore follows the index, not the entry, so with i = 2 it is 0x635AD9 + 2.
            items.add(new FavoritesItem(0x635AD9 + i, favoriteEntries[i], isSelected));
        }

        if (!this.settings.isShowBrowsersFirst()) {
            position = items.size();
        }

        items.add(position, new HeaderItem(0x729D18, resources.getString(R.string.slidingmenu_browsers)));

        // Tab ids that match no case fall to default and get no row.
        for (int i = 0; i < this.browserIds.size(); i += 1) {
            boolean isSelected;

            // Each case below does the same steps for its tab. It marks the row selected if it is
            // the first match and no favorite matched. It then moves position to one past the
            // previous browser row (browsers on top) or to the list end, inserts the row and takes
            // the next item id.
            switch ((Integer) this.browserIds.get(i)) {
                case R.id.artisttab:
                    isSelected = false;

                    if (!foundSelected && R.id.artisttab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    // Moving one step per row keeps the browser rows in browserIds order, between
                    // their header and the favorites header.
                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.artisttab, resources.getString(R.string.browse_menu), this.skinHelper.getArtistViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.albumtab:
                    isSelected = false;

                    if (!foundSelected && R.id.albumtab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.albumtab, resources.getString(R.string.albums_menu), this.skinHelper.getAlbumViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.songtab:
                    isSelected = false;

                    if (!foundSelected && R.id.songtab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.songtab, resources.getString(R.string.tracks_menu), this.skinHelper.getSongViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.playlisttab:
                    isSelected = false;

                    if (!foundSelected && R.id.playlisttab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.playlisttab, resources.getString(R.string.playlists_menu), this.skinHelper.getPlaylistViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.genretab:
                    isSelected = false;

                    if (!foundSelected && R.id.genretab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.genretab, resources.getString(R.string.genres_menu), this.skinHelper.getGenreViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.composertab:
                    isSelected = false;

                    if (!foundSelected && R.id.composertab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.composertab, resources.getString(R.string.composers_menu), this.skinHelper.getComposerViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.videotab:
                    isSelected = false;

                    if (!foundSelected && R.id.videotab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.videotab, resources.getString(R.string.videos_title), this.skinHelper.getVideoViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.foldertab:
                    isSelected = false;

                    if (!foundSelected && R.id.foldertab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.foldertab, resources.getString(R.string.folders_menu), this.skinHelper.getFolderViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                case R.id.searchtab:
                    isSelected = false;

                    if (!foundSelected && R.id.searchtab == this.selectedBrowserId) {
                        foundSelected = true;

                        isSelected = true;
                    }

                    if (showBrowsersOnTop) {
                        position += 1;
                    } else {
                        position = items.size();
                    }

                    items.add(position, new BrowserItem(this.nextItemId, R.id.searchtab, resources.getString(R.string.search_menu), this.skinHelper.getSearchViewIcon(), isSelected, true));

                    this.nextItemId += 1;

                    break;
                default:
                    break;
            }
        }
        
        // A fresh list; callers clear the adapter before adding it.
        return items;
    }

    /**
     * Must be called before setEditMode, and before toggleItem on a favorite row.
     */
    public final void setListView(DynamicListView listView) {
        this.listView = listView;
    }
    
    // Update when editing is toggled on or off.
    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        
        // Turning on enables dragging by the icon handle and swiping with undo. This adapter
        // becomes the dismiss filter, so only rows that isDismissable accepts, which are
        // favorites, can be swiped.
        if (editMode) {
            this.listView.enableDragAndDrop();

            this.listView.setDraggableManager(this.draggableManager);
            this.listView.enableSimpleSwipeUndo();
            this.listView.setDismissableManager(this);
            
            // Every tab in its saved order, shown or hidden. Tabs missing from browserIds are
            // added as extra rows so they can be switched on.
            List itemIds = this.settings.getTabsAll();
            List pairs = new ArrayList();

            // List index of the first browser row as buildMenuItems lays it out. It is 1 when
            // browsers come first (just after their header); otherwise it skips the favorites
            // header, the favorites and the browsers header, so with 3 favorites it is 5.
            int start = this.settings.isShowBrowsersFirst() ? 1 : this.favorites.size() + 2;
            // Offset within the browser rows just past the last shown tab seen so far; a hidden
            // tab is placed at start plus this offset.
            int index = 0;

            // Example with shown [song, album], all [song, artist, album, genre], browsers first
            // (start 1): song sets index 1, artist gets position 2, album sets index 2, genre gets
            // position 3. Positions are worked out against the list before any insertion, and
            // hidden tabs in a row share one position.
            for (int i = 0; i < itemIds.size(); i += 1) {
                int currentIndex = -1;

                // In each case a shown tab moves index just past its place in browserIds. A hidden
                // tab gets a new row at start + index, built with false for both trailing flags,
                // and takes the next item id.
                switch ((Integer) itemIds.get(i)) {
                    case R.id.artisttab:
                        currentIndex = indexOfBrowser(R.id.artisttab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.artisttab, this.resources.getString(R.string.browse_menu), this.skinHelper.getArtistViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.albumtab:
                        currentIndex = indexOfBrowser(R.id.albumtab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.albumtab, this.resources.getString(R.string.albums_menu), this.skinHelper.getAlbumViewIcon(), false,false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.songtab:
                        currentIndex = indexOfBrowser(R.id.songtab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.songtab, this.resources.getString(R.string.tracks_menu), this.skinHelper.getSongViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.playlisttab:
                        currentIndex = indexOfBrowser(R.id.playlisttab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.playlisttab, this.resources.getString(R.string.playlists_menu), this.skinHelper.getPlaylistViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.genretab:
                        currentIndex = indexOfBrowser(R.id.genretab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.genretab, this.resources.getString(R.string.genres_menu), this.skinHelper.getGenreViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.composertab:
                        currentIndex = indexOfBrowser(R.id.composertab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.composertab, this.resources.getString(R.string.composers_menu), this.skinHelper.getComposerViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.videotab:
                        currentIndex = indexOfBrowser(R.id.videotab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.videotab, this.resources.getString(R.string.videos_title), this.skinHelper.getVideoViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.foldertab:
                        currentIndex = indexOfBrowser(R.id.foldertab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.foldertab, this.resources.getString(R.string.folders_menu), this.skinHelper.getFolderViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    case R.id.searchtab:
                        currentIndex = indexOfBrowser(R.id.searchtab);

                        if (currentIndex == -1) {
                            pairs.add(new Pair(start + index, new BrowserItem(this.nextItemId, R.id.searchtab, this.resources.getString(R.string.search_menu), this.skinHelper.getSearchViewIcon(), false, false)));
                            this.nextItemId += 1;
                        } else {
                            index = currentIndex + 1;
                        }

                        break;
                    default:
                        break;
                }
            }

            // Insert through the list view only when rows were added. Otherwise just redraw,
            // because getView now passes editMode to every row.
            if (pairs.size() > 0) {
                this.listView.insert(pairs);
            } else {
                notifyDataSetChanged();
            }
        } else {
            // Turning off disables dragging and swiping, then rebuilds from browserIds. This drops
            // the extra rows added for hidden tabs and gives every browser row a new id.
            this.listView.disableDragAndDrop();
            this.listView.disableSwipeToDismiss();

            clear();
            addAll(buildMenuItems());
        }
    }
    
    /**
     * False for any negative position without reading a row. Example: a browser row dragged over
     * the favorites header gives false, because the types differ.
     */
    public final boolean canSwap(int positionOne, int positionTwo) {
        boolean canSwap = false;

        if (positionOne >= 0 && positionTwo >= 0) {
            ItemType firstType = ((ListItem) getItem(positionOne)).getType();
            ItemType secondType = ((ListItem) getItem(positionTwo)).getType();

            // firstType == secondType == BROWSER_ITEM || firstType == secondType == FAVORITE_ITEM
            canSwap = (firstType == ItemType.BROWSER_ITEM || firstType == ItemType.FAVORITES_ITEM) && firstType == secondType;
        }

        return canSwap;
    }
    
    /**
     * Only browser and favorite rows are selectable; headers and negative positions give false.
     */
    public final boolean isSelectable(int position) {
        boolean isSelectable = false;

        if (position >= 0) {
            ItemType type = ((ListItem) getItem(position)).getType();

            isSelectable = type == ItemType.BROWSER_ITEM || type == ItemType.FAVORITES_ITEM;
        }

        return isSelectable;
    }
    
    /**
     * Replaces the contents of browserIds with the saved tabs and rebuilds every row. Any extra
     * rows from edit mode are lost.
     */
    public final void reloadBrowserItems(){
        this.browserIds.clear();
        this.browserIds.addAll(this.settings.getTabs());
        
        clear();
        addAll(buildMenuItems());
    }

    /**
     * Selects by item id rather than position: the row with the chosen id is marked and every
     * other row cleared. Choosing a favorite keeps the old browser id, but buildMenuItems still
     * selects the favorite because favorites are checked first. An already selected row changes
     * and saves nothing.
     */
    public final void selectItem(int position) {
        ListItem newItem = (ListItem) getItem(position);

        if (!newItem.isSelected()) {
            int selectedItemId = newItem.getItemId();

            int count = getCount();

            for (int i = 0; i < count; i += 1) {
                ListItem item = (ListItem) getItem(i);

                if (item.getItemId() == selectedItemId) {
                    item.setSelected(true);

                    if (item.getType() == ItemType.BROWSER_ITEM) {
                        this.selectedBrowserId = item.getBrowserId();
                        // A browser choice clears the favorite so that later rebuilds select the
                        // browser.
                        this.selectedFavoriteId = -1;
                    } else if (item.getType() == ItemType.FAVORITES_ITEM) {
                        this.selectedFavoriteId = ((FavoritesItem) item).getSource().getTargetId();
                    }
                } else {
                    item.setSelected(false);
                }
            }

            // Both ids are saved on each change, so the selection comes back as home tab and home
            // favorite.
            this.settings.setHomeTab(this.selectedBrowserId);
            this.settings.setHomeFavorite(this.selectedFavoriteId);

            notifyDataSetChanged();
        }
    }
    
    /**
     * Selects the first row whose getBrowserId equals id; with no match nothing changes.
     */
    public final void selectById(int id) {
        for (int i = 0; i < getCount(); i += 1) {
            if (((ListItem) getItem(i)).getBrowserId() == id) {
                selectItem(i);

                break;
            }
        }
    }

    /**
     * For a favorite row, removes it from both the cache and the adapter and returns it. For any
     * other row type it logs, returns null and leaves both unchanged.
     */
    public final ListItem removeFavorite(int position) {
        ListItem removedItem;

        ListItem item = (ListItem) getItem(position);

        if (item.getType() == ItemType.FAVORITES_ITEM) {
            removedItem = item;

            this.favorites.removeItem(((FavoritesItem) item).getSource());
            super.remove(item);
        } else {
            Log.e("SMAdapter", "Trying to remove item of type: " + item.getType());

            removedItem = null;
        }

        return removedItem;
    }

    /**
     * Counts cache entries, not rows in the list.
     */
    public final int getFavoriteCount() {
        return this.favorites.size();
    }

    /**
     * Only favorite rows may be swiped away; browser and header rows are refused.
     */
    @Override
    public final boolean isDismissable(long id, int position) {
        return ((ListItem) getItem(position)).getType() == ItemType.FAVORITES_ITEM;
    }

    /**
     * super swaps the rows first, so the rows read back at the two positions are already in their
     * new places. Two browser rows save the new tab order, and two favorite rows swap the same
     * entries in the cache. A mixed pair is logged and nothing is saved.
     */
    @Override
    public final void swapItems(int positionOne, int positionTwo) {
        super.swapItems(positionOne, positionTwo);

        ListItem itemOne = (ListItem) getItem(positionOne);
        ListItem itemTwo = (ListItem) getItem(positionTwo);

        if (itemOne.getType() == ItemType.BROWSER_ITEM && itemTwo.getType() == ItemType.BROWSER_ITEM) {
            saveBrowserOrder();
        } else if (itemOne.getType() == ItemType.FAVORITES_ITEM && itemTwo.getType() == ItemType.FAVORITES_ITEM) {
            FavoritesItem favoriteOne = (FavoritesItem) itemOne;
            FavoritesItem favoriteTwo = (FavoritesItem) itemTwo;

            this.favorites.swapItems(favoriteOne.getSource(), favoriteTwo.getSource());
        } else {
            Log.e("SMAdapter", "Trying to swap items that are inconsinstent");
        }
    }

    /**
     * For a browser row, flips its large flag, saves the tab lists and redraws. For a favorite
     * row, asks the list view to fling the row out. Any other row is only logged.
     */
    public final void toggleItem(int position) {
        ListItem item = (ListItem) getItem(position);
        
        if (item.getType() == ItemType.BROWSER_ITEM) {
            ListItem browser = (ListItem) getItem(position);

            // Keep at least one browser shown.
            if (browser.isLarge()) {
                int listCount = getCount();
                int highlighted = 0;

                for (int i = 0; i < listCount; i += 1) {
                    ListItem other = (ListItem) getItem(i);

                    if (other.getType() == ItemType.BROWSER_ITEM && other.isLarge()) {
                        highlighted += 1;
                    }
                }

                if (highlighted == 1) {
                    return;
                }
            }

            browser.setLarge(!browser.isLarge());

            // Saved before the redraw, so browserIds and the settings already reflect the new
            // flag.
            saveBrowserOrder();
            notifyDataSetChanged();
        } else if (item.getType() == ItemType.FAVORITES_ITEM) {
            this.listView.fling(position);
        } else {
            Log.e("SMAdapter", "Toggle action not supported for: " + item.getType());
        }
    }

    /**
     * The row's head text view is the tap target that undoes a swipe.
     */
    @Override
    public final View getUndoClickView(View view) {
        return view.findViewById(this.layoutConfig.headTextId);
    }

    /**
     * Undo rows are built with the edit flag off and the last flag on; getView uses the current
     * editMode and false instead.
     */
    @Override
    public final View getUndoView(int position, View view, ViewGroup parent) {
        return ((ListItem) getItem(position)).createView(this.context, this.settings, this.skinHelper, parent, view, this.layoutConfig, this.placeholderBitmap, false, true);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        return ((ListItem) getItem(position)).createView(this.context, this.settings, this.skinHelper, parent, view, this.layoutConfig, this.placeholderBitmap, this.editMode, false);
    }
    
    /**
     * Ids come from the rows, not positions. hasStableIds depends on this, and browser rows get
     * new ids after each rebuild.
     */
    @Override
    public final long getItemId(int position) {
        return ((ListItem) getItem(position)).getItemId();
    }

    /**
     * An ItemType ordinal always lies between 0 and values().length - 1, the range
     * getViewTypeCount declares, so recycled views match their row type.
     */
    @Override
    public final int getItemViewType(int position) {
        return ((ListItem) getItem(position)).getType().ordinal();
    }

    @Override
    public final int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }
    
    /**
     * Reads the browser rows in list order. In edit mode every browser row goes into the full list
     * saved by setTabsAll, and only large rows go into browserIds; outside edit mode only
     * browserIds is rebuilt. Either way browserIds is saved with setTabs. Example: rows Song
     * (large), Artist, Album (large) save all tabs [song, artist, album] and shown tabs [song,
     * album].
     */
    private void saveBrowserOrder() {
        if (this.editMode) {
            List activeIds = new ArrayList();

            // Cleared in place and refilled, so browserIds matches the current row order, which
            // indexOfBrowser relies on.
            this.browserIds.clear();

            int count = getCount();

            for (int i = 0; i < count; i += 1) {
                ListItem item = (ListItem) getItem(i);

                if (item.getType() == ItemType.BROWSER_ITEM) {
                    Integer id = item.getBrowserId();

                    activeIds.add(id);

                    if (item.isLarge()) {
                        this.browserIds.add(id);
                    }
                }
            }

            this.settings.setTabsAll(activeIds);
        } else {
            this.browserIds.clear();

            int count = getCount();

            for (int i = 0; i < count; i += 1) {
                ListItem item = (ListItem) getItem(i);

                if (item.getType() == ItemType.BROWSER_ITEM &&
                        item.isLarge()) {
                    this.browserIds.add(item.getBrowserId());
                }
            }
        }

        this.settings.setTabs(this.browserIds);
    }
    
    /**
     * The int is boxed to Integer for List.indexOf, so values are compared with equals. -1 means
     * the tab is not shown.
     */
    private int indexOfBrowser(int browserId) {
        return this.browserIds.indexOf(browserId);
    }
}
