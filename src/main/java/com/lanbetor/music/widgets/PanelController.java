package com.lanbetor.music.widgets;

/**
 * Drives the sliding queue panel of the player, whatever view implements it.
 */
public interface PanelController {
    void addListener(PanelListener listener);

    boolean isExpanded();

    void collapse();

    void expand();
}
