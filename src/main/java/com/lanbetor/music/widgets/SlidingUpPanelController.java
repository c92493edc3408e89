/*
 * Adapts SlidingUpPanelLayout to PanelController through direct calls: expand and collapse map to
 * expandPane and collapsePane, and addListener wraps the PanelListener in a PanelListenerAdapter.
 */
package com.lanbetor.music.widgets;

final class SlidingUpPanelController implements PanelController {

    private final SlidingUpPanelLayout layout;

    public SlidingUpPanelController(SlidingUpPanelLayout panel) {
        layout = panel;
    }

    @Override
    public final void addListener(PanelListener callback) {
        layout.setPanelSlideListener(new PanelListenerAdapter(this, callback));
    }

    @Override
    public final boolean isExpanded() {
        return layout.isExpanded();
    }

    @Override
    public final void collapse() {
        layout.collapsePane();
    }

    @Override
    public final void expand() {
        layout.expandPane();
    }
}
