/*
 * Callbacks for a panel's collapse, expand and slide-offset events.
 */
package com.lanbetor.music.widgets;

public interface PanelSlideCallback {
  void onPanelCollapsed();
  void onPanelSlide(float f);
  void onPanelExpanded();
}
