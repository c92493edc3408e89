/*
 * Describes the artist behind one grid row's overflow menu and runs the chosen menu item as a
 * selection of that artist alone.
 */
package com.lanbetor.music.artist;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class ArtistSelection implements MenuCallback
{
    /**
     * These public fields are set by the adapter on every bind of the row that owns this instance.
     */
    public long artistId;
    public String artistName;
    final ArtistListFragment2 host;
    public boolean isUnknown;
    public int position;

	private ArtistSelection(ArtistListFragment2 host)
	{
		this.host = host;
	}
	
	ArtistSelection(ArtistListFragment2 host, byte unusedFlag)
	{
		this(host);
	}
	
	@Override
	public boolean onMenuItemSelected(final MenuItem menuItem)
	{
		// The host's single-artist fields and one-element selection arrays are set before
		// handleActionItem, so the item sees this row as the whole selection.
		this.host.artistId = this.artistId;
		this.host.artistName = this.artistName;
		this.host.selectedIds = new long[] { this.artistId };
		this.host.selectedPositions = new int[] { this.position };
		return ArtistListFragment2.handleActionItem(this.host, new MenuItemWrapper(menuItem));
	}
}
