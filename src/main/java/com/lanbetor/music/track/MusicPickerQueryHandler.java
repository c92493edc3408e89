/*
 * Receives the picker's asynchronous track query results and installs them in its adapter.
 */
package com.lanbetor.music.track;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

final class MusicPickerQueryHandler extends AsyncQueryHandler {
    public MusicPickerQueryHandler(final MusicPicker picker, final Context context) {
        super(context.getContentResolver());
        this.picker = picker;
    }
    
    final MusicPicker picker;

    @Override
    protected final void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        // Nothing will display the cursor once the picker is finishing, so it is closed here
        // instead.
        if (picker.isFinishing()) {
            // picker already finished
            cursor.close();
            return;
        }
        // From here isEmpty reports the real count; before the first result it always returned
        // false.
        picker.adapter.setSuppressEmpty(false);
        picker.adapter.changeCursor(cursor); // also sets the picker's cursor
        // Saved list state is applied once after data arrives, then cleared so later queries keep
        // the current scroll position.
        if (picker.listState != null) {
            picker.getListView().onRestoreInstanceState(picker.listState);
            if (picker.listHasFocus) {
                picker.getListView().requestFocus();
            }
            picker.listHasFocus = false;
            picker.listState = null;
        }
    }
}
