/*
 * Immutable pairing of an int id with an arbitrary value object.
 */
package com.lanbetor.music.album;

final class IdValuePair {
    public final int id;

    public final Object value;

    public IdValuePair(int id, Object value) {
        this.id = id;
        this.value = value;
    }

}
