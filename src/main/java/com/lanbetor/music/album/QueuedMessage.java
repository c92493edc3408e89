/*
 * Pairs an int type with any payload object, both fixed at construction.
 */
package com.lanbetor.music.album;

final class QueuedMessage {
    public final int type;
    public final Object payload;

    public QueuedMessage(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
