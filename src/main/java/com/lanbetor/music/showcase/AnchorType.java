package com.lanbetor.music.showcase;

/**
 * The action bar parts that ViewAnchorPointProvider can point at.
 */
public final class AnchorType {
    public static final int SPINNER = 0;
    public static final int HOME = 1;
    public static final int OVERFLOW = 2;
    public static final int TITLE = 3;
    public static final int MEDIA_ROUTE_BUTTON = 4;

    private AnchorType() {
    }
}
