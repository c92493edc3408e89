/*
 * Holds two public, mutable strings and has no behavior.
 */
package com.lanbetor.music.music;

final class StringPair {

    public String first;
    public String second;

}
