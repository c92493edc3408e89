/*
 * Forwards each PanelSlideCallback event to the wrapped PanelListener with the same argument, so
 * that a PanelListener can be registered on a layout that takes PanelSlideCallback.
 */
package com.lanbetor.music.widgets;

final class PanelListenerAdapter implements PanelSlideCallback {
  final PanelListener listener;
  final SlidingUpPanelController adapter;

    PanelListenerAdapter(SlidingUpPanelController adapter, PanelListener listener) {
      this.adapter = adapter;
      this.listener = listener;
    }

    @Override
    public final void onPanelCollapsed() {
      listener.onPanelCollapsed();
    }

    @Override
    public final void onPanelSlide(float slideOffset) {
      listener.onPanelSlide(slideOffset);
    }

    @Override
    public final void onPanelExpanded() {
      listener.onPanelExpanded();
    }
}
