/*
 * Takes an Integer result and passes it to setNumSearches on PlayerSettings. It mirrors the value
 * into the TextView if the view is still reachable and still tagged with the original object.
 */
package com.lanbetor.music;

import android.widget.TextView;

import com.lanbetor.music.settings.PlayerSettings;

import java.lang.ref.WeakReference;

final class IntSettingTextUpdater7 implements ResultCallback {
    private final PlayerSettings settings;
    private final WeakReference viewRef;
    private final Object tag;

    public IntSettingTextUpdater7(PlayerSettings playerSettings, TextView textView, Object obj) {
        this.settings = playerSettings;
        this.viewRef = new WeakReference(textView);
        this.tag = obj;
    }

    @Override
    public final void accept(Object obj) {
        Integer num = (Integer) obj;
        if (num != null) {
            int intValue = num;
            this.settings.setNumSearches(intValue);
            TextView textView = (TextView) this.viewRef.get();
            // A collected view or a changed tag skips only the text; the setting above has already
            // been saved.
            if (textView != null && textView.getTag() == this.tag) {
                textView.setText(String.valueOf(intValue));
            }
        }
    }
}
