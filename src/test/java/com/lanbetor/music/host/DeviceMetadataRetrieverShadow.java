/*
 * Host stand-in, not part of the app: a device's MediaMetadataRetriever reads the picture embedded
 * in a song's tags. Robolectric's ShadowMediaMetadataRetriever knows only the metadata and frames
 * registered with it; this one also reads a file path's tags with jaudiotagger, as a device does:
 * getEmbeddedPicture() gives the first picture (null when it has none), extractMetadata() the
 * album, artist, genre, title and album artist.
 * Use it with @Config(shadows = DeviceMetadataRetrieverShadow.class).
 */
package com.lanbetor.music.host;

import android.media.MediaMetadataRetriever;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class DeviceMetadataRetrieverShadow extends ShadowMediaMetadataRetriever {

    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    private Tag tag() throws Exception {
        return path == null ? null : AudioFileIO.read(new File(path)).getTag();
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String registered = super.extractMetadata(keyCode);
        if (registered != null) {
            return registered;
        }
        FieldKey field = keyCode == MediaMetadataRetriever.METADATA_KEY_ALBUM ? FieldKey.ALBUM
                : keyCode == MediaMetadataRetriever.METADATA_KEY_ARTIST ? FieldKey.ARTIST
                : keyCode == MediaMetadataRetriever.METADATA_KEY_GENRE ? FieldKey.GENRE
                : keyCode == MediaMetadataRetriever.METADATA_KEY_TITLE ? FieldKey.TITLE
                : keyCode == MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST ? FieldKey.ALBUM_ARTIST : null;
        try {
            Tag tag = field != null ? tag() : null;
            String value = tag != null ? tag.getFirst(field) : null;
            return value != null && value.length() > 0 ? value : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        try {
            Tag tag = tag();
            Artwork art = tag != null ? tag.getFirstArtwork() : null;
            byte[] data = art != null ? art.getBinaryData() : null;
            return data != null && data.length > 0 ? data : null;
        } catch (Exception e) {
            return null;
        }
    }
}
