/*
 * Binds rows of a folder-listing cursor to list items for the music folder picker, showing each
 * row's name and a folder icon for parent and folder rows. Queries run through a QueryHandler
 * created here, which passes its results to the owning preference's updateCursor. changeCursor
 * stores the cursor on that preference, caches the name and type column indexes, and hands the
 * cursor to the base adapter. newView attaches the RowViewHolder that bindView reads, so every
 * bound view must come from newView.
 */
package com.lanbetor.music.settings;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanbetor.music.R;
import com.lanbetor.music.RowViewHolder;

final class FileListAdapter extends SimpleCursorAdapter
{
    /**
     * Created once in the constructor. Callers reach it through getQueryHandler to start
     * asynchronous queries.
     */
    private AsyncQueryHandler queryHandler;
    MusicFolderPreference preference;
    private final Drawable folderIcon;
    /**
     * Column indexes are cached by changeCursor and stay 0 until a non-null cursor arrives.
     */
    private int typeColumn;
    private int nameColumn;

    public FileListAdapter(Context context, MusicFolderPreference musicFolderPreference, Cursor cursor, String from[], int to[])
    {
        super(context, R.layout.music_folder_selector_list_item, cursor, from, to);
        queryHandler = new QueryHandler(this, context.getContentResolver());
        preference = musicFolderPreference;
        folderIcon = context.getResources().getDrawable(R.drawable.list_folder_pref);
    }

    public final AsyncQueryHandler getQueryHandler()
    {
        return queryHandler;
    }

    public final void bindView(View view, Context context, Cursor cursor)
    {
        RowViewHolder holder = (RowViewHolder)view.getTag();
        String name = cursor.getString(nameColumn);
        holder.title.setText(name);
        String type = cursor.getString(typeColumn);
        // Parent and folder rows show the folder icon. Audio files hide it.
        if("PARENT_FOLDER".equals(type))
        {
            holder.iconSecondary.setVisibility(View.VISIBLE);
            holder.iconSecondary.setImageDrawable(folderIcon);
            return;
        }
        if("FOLDER".equals(type))
        {
            holder.iconSecondary.setVisibility(View.VISIBLE);
            holder.iconSecondary.setImageDrawable(folderIcon);
            return;
        } else
        {
            holder.iconSecondary.setVisibility(View.GONE);
            holder.iconSecondary.setImageDrawable(null);
            return;
        }
    }

    public final void changeCursor(Cursor cursor)
    {
        // This compares against the preference's cursor, not the adapter's, so passing the cursor
        // the preference already holds does nothing.
        if(cursor != preference.cursor)
        {
            preference.cursor = cursor;
            if(cursor != null)
            {
                // getColumnIndexOrThrow makes a cursor without FILE_NAME or FILE_TYPE fail here,
                // before the base adapter receives it.
                nameColumn = cursor.getColumnIndexOrThrow("FILE_NAME");
                typeColumn = cursor.getColumnIndexOrThrow("FILE_TYPE");
            }
            super.changeCursor(cursor);
            return;
        } else
        {
            return;
        }
    }

    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = super.newView(context, cursor, parent);
        RowViewHolder holder = new RowViewHolder();
        holder.title = (TextView)view.findViewById(R.id.line1);
        holder.iconSecondary = (ImageView)view.findViewById(R.id.icon);
        // CENTER keeps the icon at its own size rather than scaling it to fill the view.
        holder.iconSecondary.setScaleType(ImageView.ScaleType.CENTER);
        view.setTag(holder);
        return view;
    }
}
