package com.lanbetor.music;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test side: opens the library browser on a tab as the user does, and reads the screen. */
final class Screens {

    private Screens() {
    }

    /** Starts the browser as the launcher's start does and picks the tab's row in the sliding menu. */
    static BrowsingActivity openTab(int tabId) {
        BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowsingActivity.class)).setup().get();
        settle();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (activity.adapter.getItemKey(i) == tabId && activity.adapter.getFavoriteId(i) == -1) {
                activity.listView.performItemClick(null, i, activity.adapter.getItemId(i));
                settle();
                return activity;
            }
        }
        throw new AssertionError("no menu row for the tab");
    }

    /** Lets the loaders' and tasks' threads finish and runs what they post to the main thread. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts under the view, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
