/*
 * Keeps a home indicator in step with a SlidingMenu. A fader wrapping the skin's menu drawable is
 * moved between 0 (closed) and 1 (open) by refresh, onOpened, onClosed and setOffset. The drawable
 * and a label string resource go through a renderer chosen once per process, and the renderer's
 * returned state object is kept and handed back on each call. Updates reach the renderer only when
 * the activity supplies no MenuIndicatorHost, and setActive swaps between the fader and the plain
 * up drawable.
 */
package com.lanbetor.music.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class MenuIndicatorController {
  // Instance state
  private final Activity activity;
  private final SkinHelper theme;
  private final SlidingMenu slidingMenu;
  private Drawable normalDrawable;
  private Drawable selectedDrawable;
  private IndicatorFader fader;
  private boolean visible = true;
  private final MenuIndicatorHost host;
  private final int openLabelRes, closeLabelRes;
  private Object rendererState;

  // Renderer chosen by the platform version
  private static TabIndicatorRenderer renderer;
  static {
    // Runs once per process, so every instance shares one renderer; API levels below Honeycomb get
    // the legacy one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      renderer = new LegacyTabRenderer();
    } else {
      renderer = new HoneycombTabRenderer();
    }
  }

  public MenuIndicatorController(final Activity activity, SkinHelper theme,
      SlidingMenu menu) {
    this.activity = activity;
    this.theme = theme;
    slidingMenu = menu;
    openLabelRes = R.string.slidingmenu_open;
    closeLabelRes = R.string.slidingmenu_close;
    normalDrawable = theme.getHomeAsUpIndicator();
    selectedDrawable = theme.getHomeAsMenuIndicator();
    // The fader wraps the selected drawable and is started here.
    fader = new IndicatorFader(selectedDrawable);
    fader.start();
    // The host is fixed here; while a host is present, updateIcon and updateLabel do nothing.
    if (activity instanceof MenuIndicatorOwner) {
      host = ((MenuIndicatorOwner) activity).getHost();
    } else {
      host = null;
    }
  }

  private void updateLabel(int resource) {
    if (host == null) {
      // The renderer returns a state object that is passed back to it on its next call.
      rendererState = renderer.updateLabel(rendererState, activity, resource);
    }
  }

  private void updateIcon(Drawable d, int label) {
    if (host == null) {
      // Internal default
      rendererState = renderer.updateIcon(rendererState, activity, d, label);
    }
  }

  /**
   * Updates the icon and label to match the SlidingMenu's current open/closed
   * state.
   */
  public final void refresh() {
    // While the menu shows, the fader is fully opaque and the open label is used; otherwise it is
    // transparent with the close label.
    if (slidingMenu.isMenuShowing()) {
      fader.setPosition(1f);
    } else {
      fader.setPosition(0f);
    }
    if (visible) {
      updateIcon(fader, slidingMenu.isMenuShowing()
          ? openLabelRes
          : closeLabelRes);
    }
  }

  public final void setOffset(float offset) {
    float oldOffset = fader.getPosition();
    float newOffset;
    // Moves the fader one way only: above 0.5 the position can only rise, e.g. offset 0.8 gives
    // max(old, 0.6); at or below 0.5 it can only fall, e.g. offset 0.3 gives min(old, 0.6).
    if (offset > 0.5f) {
      newOffset = Math.max(oldOffset, Math.max(0f, offset - 0.5f) * 2.0f);
    } else {
      newOffset = Math.min(oldOffset, offset * 2.0f);
    }
    fader.setPosition(newOffset);
  }

  public final void setActive(boolean active) {
    if (active != visible) {
      if (active) {
        updateIcon(fader, slidingMenu.isMenuShowing()
            ? openLabelRes
            : closeLabelRes);
      } else {
        // The plain drawable is shown with label 0, and the fader keeps its position for when the
        // indicator is reactivated.
        updateIcon(normalDrawable, 0);
      }
      visible = active;
    }
  }

  public final void reloadDrawables() {
    normalDrawable = theme.getHomeAsUpIndicator();
    selectedDrawable = theme.getHomeAsMenuIndicator();
    // A new fader is needed because the old one wraps the previous selected drawable; refresh then
    // reapplies the position and the icon.
    fader = new IndicatorFader(selectedDrawable);
    fader.start();
    refresh();
  }

  public final void onOpened() {
    fader.setPosition(1f);
    if (visible) {
      updateLabel(openLabelRes);
    }
  }

  public final void onClosed() {
    fader.setPosition(0f);
    if (visible) {
      updateLabel(closeLabelRes);
    }
  }

}
