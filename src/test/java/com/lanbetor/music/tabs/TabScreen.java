/*
 * Opens the library browser on a chosen home tab and drives it through its views for tests. open()
 * stores preferences and builds the activity. list(), rows() and texts() read what is shown, while
 * click(), longClick() and act() work rows and the multi-select action bar, each ending with
 * settle(), which idles the main looper while background loaders finish. Each opened browser stays
 * in a static list until closeAll() pauses, stops and destroys it, so tests call closeAll() to end
 * them.
 */
package com.lanbetor.music.tabs;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The library browser opened on one tab, driven through its views as a user would. */
public final class TabScreen {

    public final BrowsingActivity activity;

    private TabScreen(BrowsingActivity activity) {
        this.activity = activity;
    }

    /** Stores the home tab and its layout setting (and any further key/value pairs), then opens the browser. */
    public static TabScreen open(String tab, String... keyValues) {
        // home_tab is always written; extra pairs are written as strings, key then value, so an
        // odd count makes the last lookup throw ArrayIndexOutOfBoundsException.
        android.content.SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("home_tab", tab);
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
        org.robolectric.android.controller.ActivityController<BrowsingActivity> controller = Robolectric
                .buildActivity(BrowsingActivity.class, new Intent()).setup();
        // Kept for closeAll(); the list is static and so shared by every screen in the process.
        OPEN.add(controller);
        TabScreen screen = new TabScreen(controller.get());
        settle();
        return screen;
    }

    private static final List<org.robolectric.android.controller.ActivityController<BrowsingActivity>> OPEN =
            new ArrayList<org.robolectric.android.controller.ActivityController<BrowsingActivity>>();

    /** Closes the browsers opened, as leaving them would: their lists stop their art loaders. */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<BrowsingActivity> controller : OPEN) {
            // Stepped through pause, stop and destroy in that order, as leaving an activity runs
            // them.
            controller.pause().stop().destroy();
        }
        OPEN.clear();
        settle();
    }

    /** Runs the main looper while the loaders' and tasks' background threads finish. */
    public static void settle() {
        // 25 rounds of idling then sleeping 20 ms give background threads about half a second; the
        // last idle runs what they posted during the final sleep.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than dropped, and settling goes on.
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
    }

    /** The list or grid shown in the browser's content. */
    public AbsListView list() {
        // Depth-first, the first visible list or grid is returned; null if the content view itself
        // is hidden.
        return find(content().getView());
    }

    /** The texts of the shown rows or cells, in order. */
    public List<String> rows() {
        AbsListView list = list();
        List<String> rows = new ArrayList<String>();
        // Only child views in place count, i.e. the rows laid out now; a row may add several
        // texts, so entries do not map one to one to rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), rows);
        }
        return rows;
    }

    /** All visible texts of the content, empty views included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        texts(content().getView(), texts);
        return texts;
    }

    public void click(String text) {
        perform(text, false);
    }

    public void longClick(String text) {
        perform(text, true);
    }

    /** Runs an item of the selection's action bar (the fragment's multi-select action mode). */
    public void act(int itemId) {
        try {
            // getDeclaredField looks only at the fragment's own class, so the field must be
            // declared there, not in a superclass.
            java.lang.reflect.Field field = content().getClass().getDeclaredField("actionMode");
            field.setAccessible(true);
            com.actionbarsherlock.view.ActionMode mode = (com.actionbarsherlock.view.ActionMode) field.get(content());
            // Fails when no action mode is open or its menu has no item with this id.
            if (mode == null || !mode.getMenu().performIdentifierAction(itemId, 0)) {
                throw new AssertionError("no action " + itemId + " in " + mode);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    private void perform(String text, boolean longClick) {
        AbsListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = new ArrayList<String>();
            texts(row, texts);
            if (texts.contains(text)) {
                // Child indexes count from the first visible row, e.g. child 2 with row 10 at the
                // top is position 12.
                int position = list.getFirstVisiblePosition() + i;
                long id = list.getItemIdAtPosition(position);
                if (longClick) {
                    // The long-click listener is called directly; if the list has none, this
                    // throws NullPointerException.
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
                } else {
                    list.performItemClick(row, position, id);
                }
                settle();
                return;
            }
        }
        // The failure message lists the texts shown, to tell what was on screen instead.
        throw new AssertionError("no row " + text + " in " + rows());
    }

    private static AbsListView find(View view) {
        // Hidden subtrees are skipped whole, lists inside them included.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
