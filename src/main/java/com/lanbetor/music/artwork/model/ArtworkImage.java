/*
 * Mutable description of one image: its size key, remote url, local path, dimensions, format,
 * quality, sample size and kind, each filled through its own setter. Fields stay null or zero
 * until they are set, and no checks are made on the values.
 */
package com.lanbetor.music.artwork.model;

/**
 * One artwork image: its size, url, local path, dimensions and format.
 */
public final class ArtworkImage {

    /**
     * The same ArtworkSize key that ArtworkSizeMap uses to file the image; nothing here keeps the
     * two in agreement.
     */
    private ArtworkSize size;

    private String url;

    private String localPath;

    private int height;

    private int width;

    private String format;

    private int quality;

    private int sampleSize;

    public ArtworkSize getSize() {
        return size;
    }

    public void setSize(ArtworkSize sizeIn) {
        size = sizeIn;
    }

    /**
     * One of the ArtworkKind constants.
     */
    private int kind;

    public void setKind(int kindIn) {
        kind = kindIn;
    }

    public void setUrl(String urlIn) {
        url = urlIn;
    }

    public String getUrl() {
        return url;
    }

    public void setFormat(String formatIn) {
        format = formatIn;
    }

    public void setWidth(int widthIn) {
        width = widthIn;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int heightIn) {
        height = heightIn;
    }

    public int getWidth() {
        return width;
    }

    public void setLocalPath(String s) {
        this.localPath = s;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setQuality(int i) {
        this.quality = i;
    }

    public void setSampleSize(int sampleSizeIn) {
        sampleSize = sampleSizeIn;
    }

    private int rotation;

    /**
     * Sets rotation to zero.
     */
    public void resetRotation() {
        this.rotation = 0;
    }

}
