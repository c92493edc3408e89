/*
 * Holds two nullable Boolean flags; the byte constructor ignores its argument.
 */
package com.lanbetor.music.playlist;

final class BooleanPair {
    public Boolean first;
    public Boolean second;

    private BooleanPair() {}
    
    BooleanPair(byte b) {
        this();
    }
}
