package com.lanbetor.music.widgets;

/**
 * Told when the queue panel slides, opens or closes. The slide offset runs from 0 (open) to 1
 * (closed).
 */
public interface PanelListener {
    void onPanelSlide(float offset);

    void onPanelCollapsed();

    void onPanelExpanded();
}
