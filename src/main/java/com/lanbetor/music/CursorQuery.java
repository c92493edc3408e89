/*
 * Bundles the five arguments of a content query so the same query can be run either synchronously
 * through MusicUtils.query or asynchronously as a support CursorLoader. Both calls pass the fields
 * in the same order, so the two paths see identical queries.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public final class CursorQuery
{
	public final Cursor query(final Context context)
	{
		return MusicUtils.query(context, uri, projection, selection, selectionArgs, sortOrder);
	}
	
	public final android.support.v4.content.Loader createLoader(final Context context)
	{
		return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
	}
	
	public CursorQuery(final Uri loaderUri, final String[] loaderProjection,
		final String loaderSelection, final String[] loaderSelectionArgs,
		final String loaderSortOrder)
	{
		uri = loaderUri;
		projection = loaderProjection;
		selection = loaderSelection;
		selectionArgs = loaderSelectionArgs;
		sortOrder = loaderSortOrder;
	}
	
	/**
	 * The fields are public and read at each call, so reassigning one changes the next query or
	 * loader built from this object.
	 */
	public Uri uri;
	public String[] projection;
	public String selection;
	public String[] selectionArgs;
	public String sortOrder;
}
