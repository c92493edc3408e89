/*
 * Mutable key, value, label and type strings for one meta entry, as collected by
 * ArtworkSet.addMeta. All fields start null and change only through the setters.
 */
package com.lanbetor.music.artwork.model;

/**
 * A piece of meta about the artwork
 */
public final class ArtworkMeta {

    private String key;

    private String value;

    private String label;

    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String keyIn) {
        key = keyIn;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String valueIn) {
        value = valueIn;
    }

    public String getType() {
        return type;
    }

    public void setLabel(String labelIn) {
        label = labelIn;
    }

    public void setType(String typeIn) {
        type = typeIn;
    }
}
