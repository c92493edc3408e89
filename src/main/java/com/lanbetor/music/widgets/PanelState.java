/*
 * States a sliding panel is recorded in once a drag settles.
 */
package com.lanbetor.music.widgets;

enum PanelState {
      EXPANDED,
      COLLAPSED,
      ANCHORED
}
