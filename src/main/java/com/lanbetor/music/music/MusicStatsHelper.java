/*
 * Keeps per-track play statistics in the stats content provider and reads or writes star ratings
 * in audio file tags through the jaudiotagger library. Stats rows are keyed by file path in the
 * data column. importNewSongs seeds zeroed rows for media added since the last saved time, and
 * incrementPlayCount and incrementSkipCounts update or create rows. getTrackDetails joins a
 * track's tags with its stats row for display. readRating and writeRating convert between 0-5
 * stars and each tag format's own scale, choosing the ID3 rating frame by a source key. The
 * stats-updating methods are synchronized on the class, and writeRating also changes the shared
 * PREFERRED_PLAYER field.
 */
package com.lanbetor.music.music;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.settings.PlayerSettings;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.asf.AsfFieldKey;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyPOPM;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class MusicStatsHelper {
    
    private static final String TAG = "MusicStatsHelper";
    
    /**
     * The pattern uses underscores instead of spaces and has no colons in the time part, so
     * formatted values contain neither. It formats with the default locale.
     */
    static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("EEE_MMM_dd_HHmmss");
    
    /**
     * The e-mail of the player whose POPM frame writeRating writes. The tag library stamps
     * "no@email" on every POPM frame it creates, so writeRating sets this one on the frame.
     */
    private static String PREFERRED_PLAYER = FrameBodyPOPM.MEDIA_MONKEY_NO_EMAIL;
    
    /**
     * The second rating field of ASF files, MediaMonkey's "SDB/Rating". FieldKey.RATING is their
     * "WM/SharedUserRating".
     */
    private static final AsfFieldKey RATING_ALT = AsfFieldKey.MM_RATING;
    
    /**
     * One-time setup of the tag library
     */
    static {
        // Runs once when the class loads, so the Android mode is set before any static method here
        // reads or writes a file.
        org.jaudiotagger.tag.TagOptionSingleton.getInstance().setAndroid(true);
    }
    
    /**
     * Read the rating for the specified file.
     * 
     * @return the rating from 0 to 5, or -1 if the file could not be read
     */
    public static int readRating(File file, String source) {
        // Gives -1 only when the file cannot be read. A readable file with no tag, or with no
        // usable rating field, gives 0.
        AudioFile audiof;
        try {
            audiof = AudioFileIO.read(file);
            if (audiof == null) {
            	return -1;
            }
        } catch (Exception ex) {
        	Log.e(TAG, "Failed to read file: ", ex);
        	return -1;
        }
        
    	int rating = 0;
        Tag tag = audiof.getTag();
        if (tag != null) {
            if (tag instanceof org.jaudiotagger.tag.asf.AsfTag) {
            	// Rating stored on a 0-100 scale
                try {
                	// If the primary field is missing or not a number, parseInt throws and the
                	// alternate field is tried. If both fail, the rating stays 0.
                	rating = Integer.parseInt(tag.getFirst(FieldKey.RATING));
                } catch (Exception ex) {
                	try {
                		rating = Integer.parseInt(((AsfTag) tag).getFirst(RATING_ALT));
                	} catch (Exception ex2) {
                		// ignore
                	}
                }
                // Buckets the 0-100 value into stars: 60 gives 3, and 99 or more gives 5.
                // writeRating stores 1, 25, 50, 75 and 99 for one to five stars, and each lands
                // back in its own band here. Zero stays 0, meaning unrated.
                if (rating != 0) {
                	if (rating < 25) {
                		rating = 1;
                	} else if (rating < 50) {
                		rating = 2;
                	} else if (rating < 75) {
                		rating = 3;
                	} else if (rating < 99) {
                		rating = 4;
                	} else {
                		rating = 5;
                	}
                }
            } else if (tag instanceof org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag ||
            		tag instanceof org.jaudiotagger.tag.flac.FlacTag ||
            		tag instanceof org.jaudiotagger.tag.mp4.Mp4Tag) {
                try {
                	rating = Integer.parseInt(tag.getFirst(FieldKey.RATING));
                } catch (Exception ex) {
                	// ignore
                }
                // Values above 100 are taken as a 0-255 scale and anything else as 0-100. So 80
                // gives round(4.0) = 4, and 200 gives round(3.92) = 4. writeRating stores stars
                // times 20 in this branch, for example 3 as 60, which reads back as 3.
                if (rating > 100) {
                	rating = Math.round(rating * 5f / (float) 0xff);
                } else {
                	rating = Math.round(rating * 5f / 100f);
                }
                // Clamps parsed values that fall outside both scales, such as negative numbers or
                // values above 255, into 0 to 5.
                if (rating < 0) rating = 0;
                if (rating > 5) rating = 5;
            } else {
            	// -1 marks that no matching frame was found, which triggers the generic fallback
            	// below. A matched frame whose rating is 0 skips that fallback.
            	int frameRating = -1;
            	
            	try {
                    List frames = tag.getFields(FieldKey.RATING);
                    
                    String to;
                    // The source key picks the e-mail prefix a POPM frame must start with. The
                    // first matching frame wins and later ones are ignored. Any unrecognised key,
                    // including null, uses the last prefix.
                    if ("mm".equals(source)) {
                    	to = "no@email";
                    } else if ("wmp".equals(source)) {
                    	to = "Windows Media Player";
                    } else if ("wnp".equals(source)) {
                    	to = "rating@winamp.com";
                    } else {
                    	to = "LanbeTor";
                    }
                    
					for (int i = 0; i < frames.size(); i++) {
						TagField frame = (TagField) frames.get(i);
						if (frame instanceof AbstractID3v2Frame) {
							// For tags whose rating fields are not POPM frames, the cast throws
							// and lands in the catch, leaving frameRating at -1.
							FrameBodyPOPM body = (FrameBodyPOPM) ((AbstractID3v2Frame) frame).getBody();
							String email = body.getEmailToUser();
							if (email != null && email.startsWith(to)) {
								frameRating = (int) body.getRating();
								break;
							}
						}
					}
                } catch (Exception ex) {
                	Log.e(TAG, "Failed to retrieve rating from file: ", ex);
                }
                // With no matched frame, the generic rating field is parsed. If that is absent or
                // not a number, the value stays 0, which maps to no stars.
                if (frameRating < 0) {
                	frameRating = 0;
                    try {
                        // Fall back to the generic rating field
                    	frameRating = Integer.parseInt(tag.getFirst(FieldKey.RATING));
                    } catch (Exception ex) {
                        // Not supported
                    }
                }
                // Maps the 0-255 POPM value to stars, with the single values 1 and 29 given their
                // own bands. For example, 1 gives 1, 5 gives 0, 29 gives 2, 128 gives 3, 196 gives
                // 4, and 219 or more gives 5. Each value writeRating stores, for any source, falls
                // in the band of the star count it came from.
                if (frameRating == 0 || (frameRating > 1 && frameRating < 9)) {
                    rating = 0;
                } else if (frameRating == 1 || (frameRating > 8 && frameRating < 29)
                        || (frameRating > 29 && frameRating < 54)) {
                    rating = 1;
                } else if (frameRating == 29 || (frameRating > 53 && frameRating < 114)) {
                    rating = 2;
                } else if (frameRating > 113 && frameRating < 168) {
                    rating = 3;
                } else if (frameRating > 167 && frameRating < 219) {
                    rating = 4;
                } else {
                    rating = 5;
                }
            }
        }
        return rating;
    }
    
    /**
     * Gets the details of the specified track.
     *
     * @param context the activity context
     * @param id the id of the track
     * @return the info
     */
    public static com.lanbetor.music.music.SongInfo getTrackDetails(Context context, long id) {
        // Returns an empty SongInfo when the id has no media row or its path is null. Otherwise
        // fields are filled as far as the file and the stats row allow.
        com.lanbetor.music.music.SongInfo songInfo = new com.lanbetor.music.music.SongInfo();
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DATE_ADDED,
                        },
                        "_id=" + String.valueOf(id), null, null);
        
        if (cursor != null && cursor.moveToFirst()) {
        	// Used for any field whose read throws. A field that reads without throwing keeps
        	// whatever getFirst returned.
        	String unknown = context.getString(R.string.get_details_na);
        	
            String data = cursor.getString(0);
            if (data == null) {
            	cursor.close();
            } else {
	            songInfo.data = data;
	            
	            DateFormat format = android.text.format.DateFormat.getDateFormat(context);
	            // DATE_ADDED is in seconds, so it is multiplied by 1000 into the milliseconds Date
	            // expects.
	            songInfo.dateAdded = format.format(new Date(cursor.getLong(1) * 1000));
	            
	            // Closed here because the variable is reused for the stats query below.
	            cursor.close();
            	
	            // Each field has its own try so that one failing field only marks that field as
	            // unknown. If the tag is null, every getFirst() call throws and every field becomes
	            // unknown.
	            try {
	            	File f = new File(data);
	                AudioFile audiof = AudioFileIO.read(f);
	
	                try {
	                    AudioHeader header = audiof.getAudioHeader();
	                    // Size is given in whole kilobytes by integer division: 1,500,000 bytes
	                    // shows as 1464 Kb.
	                    songInfo.header =
	                            header.getEncodingType() + ", " +
	                            header.getTrackLength() + " Secs, " +
	                            header.getSampleRate() + " Hz, " +
	                            header.getChannels() + ", " +
	                            header.getBitRate() + " Kbps, " +
	                            (f.length() / 1024) + " Kb";
	                } catch (Exception ex) {
	                    songInfo.header = unknown;
	                }
	
	                Tag tag = audiof.getTag();
	
	                try {
	                    songInfo.title = tag.getFirst(FieldKey.TITLE);
	                } catch (Exception ex) {
	                    songInfo.title = unknown;
	                }
	                
	                try {
	                	songInfo.album = tag.getFirst(FieldKey.ALBUM);
	                } catch (Exception ex) {
	                	songInfo.album = unknown;
	                }
	
	                try {
	                	songInfo.artist = tag.getFirst(FieldKey.ARTIST);
	                } catch (Exception ex) {
	                	songInfo.artist = unknown;
	                }
	
	                try {
	                	songInfo.albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
	                } catch (Exception ex) {
	                	songInfo.albumArtist = unknown;
	                }
	
	                try {
	                	songInfo.composer = tag.getFirst(FieldKey.COMPOSER);
	                } catch (Exception ex) {
	                	songInfo.composer = unknown;
	                }
	
	                try {
	                	songInfo.genre = tag.getFirst(FieldKey.GENRE);
	                } catch (Exception ex) {
	                	songInfo.genre = unknown;
	                }
	
	                try {
	                    String trackn = tag.getFirst(FieldKey.TRACK);
	                    String tracktot = tag.getFirst(FieldKey.TRACK_TOTAL);
	                    // A total with no track number gives "?/total": an empty track with total
	                    // 12 gives "?/12", and track 3 gives "3/12". With no total, the number is
	                    // kept as read.
	                    if (tracktot != null && !"".equals(tracktot)) {
	                        if (trackn != null && !"".equals(trackn)) {
	                            trackn += "/" + tracktot;
	                        } else {
	                            trackn = "?/" +  tracktot;
	                        }
	                    }
	                    songInfo.track = trackn;
	                } catch (Exception ex) {
	                	songInfo.track = unknown;
	                }
	
	                try {
	                    String discn = tag.getFirst(FieldKey.DISC_NO);
	                    String disctot = tag.getFirst(FieldKey.DISC_TOTAL);
	                    if (disctot != null && !"".equals(disctot)) {
	                        if (discn != null && !"".equals(discn)) {
	                            discn += "/" + disctot;
	                        } else {
	                            discn = "?/" + disctot;
	                        }
	                    }
	                    songInfo.disc = discn;
	                } catch (Exception ex) {
	                	songInfo.disc = unknown;
	                }
	
	                try {
	                    // A plain integer year is kept as is. Otherwise TagDateParser is tried; a
	                    // parsed date is shown in the locale date format, and an unparsable string
	                    // is kept raw.
	                    String year = tag.getFirst(FieldKey.YEAR);
	                    // Try to format the date
	                    try {
	                        // Is the date already just a year?
	                        Integer.valueOf(year);
	                        songInfo.year = year;
	                    } catch (NumberFormatException ex) {
	                        Date date = TagDateParser.parse(year);
	                        if (date != null) {
	                            songInfo.year = format.format(new Date(date.getTime()));
	                        } else {
	                            songInfo.year = year;
	                        }
	                    }
	                } catch (Exception ex) {
	                    songInfo.year = unknown;
	                }
	
	                try {
	                    org.jaudiotagger.tag.images.Artwork pic = null;
	                    List coverList = tag.getArtworkList();
	                    if (coverList != null) {
	                        if (coverList.size() > 0) {
	                            // Step through until we find a valid album art
	                            for (int i = 0; i < coverList.size(); i++) {
	                                pic = (org.jaudiotagger.tag.images.Artwork) coverList.get(i);
	                                if (pic != null &&
	                                        (pic.isLinked() ||
	                                                (pic.getWidth() > 0 && pic.getHeight() > 0))) {
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                    if (pic != null) {
	                        // Embedded art shows its description if present, its dimensions, and
	                        // its byte length in whole kilobytes. Linked art shows only its URL.
	                        if (!pic.isLinked()) {
	                            String description = pic.getDescription();
	                            if (description != null && !"".equals(description)) {
	                                songInfo.artwork = description + ", " + pic.getWidth() +
	                                        "x" + pic.getHeight() + ", " + (pic.getBinaryData().length / 1024) + " Kb";
	                            } else {
	                                songInfo.artwork = pic.getWidth() + "x" + pic.getHeight() + ", " +
	                                        (pic.getBinaryData().length / 1024) + " Kb";
	                            }
	                        } else {
	                            songInfo.artwork = pic.getImageUrl();
	                        }
	                    }
	                } catch (Exception ex) {
	                    songInfo.artwork = unknown;
	                }
	            } catch (Exception ex) {
                    // Reached when the file itself cannot be read. Tag fields stay unset, but the
                    // stats lookup below still runs.
                    Log.e(TAG, "Failed to read tags: ", ex);
	            }
	            
	            // The column order differs from ExportRatingsTask's: rating is index 2 here and
	            // play_count is index 1.
	            cursor = context.getContentResolver()
	                    .query(MusicStatsContract.EXTERNAL_URI,
	                            new String[] {
	    	                       "last_played",
	    	                       "play_count",
	    	                       "rating",
	    	                       "skip_count"
	                            },
	                            "data=?",
	                            new String[] {data}, null);
	            if (cursor != null && cursor.moveToFirst()) {
	                long lastPlayed = cursor.getLong(0);
	                // last_played is in milliseconds, as incrementPlayCount writes it. Zero means
	                // never played and leaves the field unset.
	                if (lastPlayed > 0) {
	                	songInfo.lastPlayed = format.format(new Date(lastPlayed));
	                }
	                songInfo.playCount = String.valueOf(cursor.getLong(1));
	                // The stored rating is on a 0-255 scale and is shown as stars: 128 gives
	                // round(2.51) = 3.
	                songInfo.rating = String.valueOf(Math.round(cursor.getInt(2) * 5f / (float) 0xff));
	                songInfo.skipCount = String.valueOf(cursor.getLong(3));
	            }
	            if (cursor != null) {
	            	cursor.close();
	            }
            }
        } else {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return songInfo;
    }
    
    /**
     * Adds a zeroed stats row for each media file added after the saved last-added time, then
     * stores the newest DATE_ADDED seen. It returns with no changes when settings is null or
     * external storage is not mounted.
     */
    public static synchronized void importNewSongs(Context context, PlayerSettings settings) {
    	if (settings == null) return;
    	
	    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        return;
	    }
	    
        long added = settings.getLastAdded();
        Cursor songCursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                		new String[] {
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_ADDED,
                    },
                    MediaStore.Audio.Media.DATE_ADDED + ">" + String.valueOf(added), null, null);
        if (songCursor != null) {
        	int totalTracks = songCursor.getCount();
        	if (totalTracks > 0) {
        		Cursor statsCursor = context.getContentResolver()
        				.query(MusicStatsContract.EXTERNAL_URI,
        						new String[] {
        						"data",
        						}, null, null, null);
        		
        		if (statsCursor != null) {
        			final int PAGE_SIZE = 5000;
        			// Paging bounds the in-memory set to PAGE_SIZE paths. 12000 new tracks give 3
        			// pages of 5000, 5000 and 2000. An exact multiple such as 10000 also gives 3
        			// pages, and the last one reads and inserts nothing.
        			int pages = (totalTracks / PAGE_SIZE) + 1;
        			HashSet tracks = new HashSet();
        			for (int i = 0; i < pages; i++) {
        				tracks.clear();

        				// Read a maximum of PAGE_SIZE tracks from the song cursor
        				for (int j = 0; j < PAGE_SIZE && songCursor.moveToNext(); j++) {
        					tracks.add(songCursor.getString(0));
        					long dt = songCursor.getLong(1);
        					// Tracks the newest DATE_ADDED across all pages, so the next run's
        					// query starts after it.
        					if (dt > added) {
        						added = dt;
        					}
        				}

        				// Remove already existing tracks
        				statsCursor.moveToPosition(-1);
        				// The whole stats cursor is rescanned from the start for every page, so
        				// each page is compared with every stored path.
        				while (statsCursor.moveToNext()) {
        					tracks.remove(statsCursor.getString(0));
        				}

        				// Insert the new tracks
        				if (tracks.size() > 0) {
        					// Each new row starts with zero rating, counts and timestamps. The set
        					// has already dropped duplicate paths within the page.
        					ContentValues[] values = new ContentValues[tracks.size()];
        					Iterator iter = tracks.iterator();
        					int index = 0;
        					while (iter.hasNext()) {
        						ContentValues value = new ContentValues();
        						value.put("data", (String) iter.next());
        						value.put("rating", 0);
        						value.put("last_update", 0);
        						value.put("play_count", 0);
        						value.put("skip_count", 0);
        						value.put("last_played", 0);

        						values[index++] = value;
        					}
        					// One bulk insert per page keeps each provider call to at most
        					// PAGE_SIZE rows.
        					context.getContentResolver().bulkInsert(MusicStatsContract.EXTERNAL_URI, values);
        				}
        			}
              		// Save the last added date
            		settings.setLastAdded(added);
            		// The saved time advances only when the stats cursor was available. Otherwise
            		// the same media are queried again on the next run.
            		settings.commit();
            		
            		statsCursor.close();
        		}
        	}
        	songCursor.close();
        }
    }
    
    /**
     * A null path is ignored. An existing row gets play_count plus one and last_played set to the
     * current time in milliseconds. A missing row is inserted with one play.
     */
    public static synchronized void incrementPlayCount(Context context, String path) {
    	if (path == null) return;
    	
        Cursor cursor;
        ContentResolver cr = context.getContentResolver();
        long playCount = 0;
        // Update the stats
        cursor = cr.query(MusicStatsContract.EXTERNAL_URI,
                new String[] {
                    "play_count",
                },
                "data=?",
                new String[] {path}, null);
        // A row count above zero chooses update over insert. If moveToFirst still fails, the count
        // starts from 0 and is written as 1.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                playCount = cursor.getLong(0);
            }
            playCount++;
            ContentValues values = new ContentValues();
            values.put("play_count", playCount);
            values.put("last_played", System.currentTimeMillis());
            cr.update(MusicStatsContract.EXTERNAL_URI, values, "data=?", new String[] {path});
        } else {
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("data", path);
            values.put("play_count", 1);
            values.put("skip_count", 0);
            values.put("rating", 0);
            values.put("last_played", now);
            values.put("last_update", now);
            cr.insert(MusicStatsContract.EXTERNAL_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * Adds one skip to each path's stats row in a single batch, and inserts rows for paths that
     * have none yet.
     */
    public static synchronized void incrementSkipCounts(Context context, String[] paths) {
        Cursor cursor;
        ContentResolver cr = context.getContentResolver();
        // Update the stats
        StringBuilder where = new StringBuilder();
        where.append("data");
        where.append(" IN (");
        // One placeholder per path, with the trailing comma removed: three paths give "data IN
        // (?,?,?)", with the paths bound as arguments.
        for (int i = 0; i < paths.length; i++) {
            where.append("?,");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");
        
        cursor = cr.query(MusicStatsContract.EXTERNAL_URI, 
                new String[] {
                    "data",
                    "skip_count",
                }, where.toString(), paths, null);
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String tmpPath;
        long skipCount;
        HashSet<String> tmpHashSet = new HashSet<String>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                tmpPath = cursor.getString(0);
                skipCount = cursor.getLong(1);
                // Each matched row is updated from the count read just now, so 4 becomes 5. The
                // path is remembered so it is not inserted again below.
                skipCount++;

                operations.add(ContentProviderOperation.newUpdate(MusicStatsContract.EXTERNAL_URI)
                        .withValue("skip_count", skipCount)
                        .withSelection("data=?", new String[] {tmpPath}).build());

                tmpHashSet.add(tmpPath);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Insert missing songs
        for (int i = 0; i < paths.length; i++) {
            // Unlike incrementPlayCount's insert, last_played stays 0 here while last_update gets
            // the current time.
            if (!tmpHashSet.contains(paths[i])) {
                // A new row starts with this skip counted and zero plays.
                operations.add(ContentProviderOperation.newInsert(MusicStatsContract.EXTERNAL_URI)
                        .withValue("data", paths[i])
                        .withValue("skip_count", 1)
                        .withValue("play_count", 0)
                        .withValue("rating", 0)
                        .withValue("last_played", 0)
                        .withValue("last_update", System.currentTimeMillis()).build());
            }
        }
        // Apply the changes
        if (operations.size() > 0) {
            try {
                // All updates and inserts go to the provider under this authority in one
                // applyBatch call. Any exception is only logged, and the skips are not retried.
                cr.applyBatch("com.tbig.lanbetor", operations);
            } catch (Exception ex) {
                Log.e(TAG, "Failed to update batch skip count: ", ex);
            }
        }
    }

    /**
     * Stores a 0-5 star rating in the file's tag, creating a tag if the file has none, then
     * commits the file. Any read, tag or write error is only logged.
     */
    public static void writeRating(File file, int rating, String source) {
        try {
            AudioFile audiof = AudioFileIO.read(file);
            Tag tag = audiof.getTagOrCreateAndSetDefault();
            if (tag instanceof org.jaudiotagger.tag.asf.AsfTag) {
            	int newRating = 0;
            	
            	// Stars map to 1, 25, 50, 75 and 99 on the 0-100 scale. Zero stays 0, and any
            	// value other than 0 to 4 is written as 99.
            	if (rating != 0) {
	            	if (rating == 1) {
	            		newRating = 1;
	            	} else if (rating == 2) {
	            		newRating = 25;
	            	} else if (rating == 3) {
	            		newRating = 50;
	            	} else if (rating == 4) {
	            		newRating = 75;
	            	} else {
	            		newRating = 99;
	            	}
            	}

        		// Rating stored on a 0-100 scale
        		String existingRating = tag.getFirst(FieldKey.RATING);
        		// The value goes to whichever field the file already uses: the primary field if it
        		// holds a value, else the alternate if that does, else the primary.
        		if (existingRating == null || existingRating.length() <= 0) {
        			String ratingAlt = ((AsfTag) tag).getFirst(RATING_ALT);
        			if (ratingAlt != null && ratingAlt.length() > 0) {
        				tag.setField(((AsfTag) tag).createField(RATING_ALT, String.valueOf(newRating)));
        			} else {
        				tag.setField(FieldKey.RATING, String.valueOf(newRating));
        			}
        		} else {
        			tag.setField(FieldKey.RATING, String.valueOf(newRating));
        		}
            } else if (tag instanceof org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag ||
            		tag instanceof org.jaudiotagger.tag.flac.FlacTag ||
            		tag instanceof org.jaudiotagger.tag.mp4.Mp4Tag) {
            	// Stars times 20, so 4 becomes 80, which readRating's 0-100 branch maps back to 4.
            	rating = (int) ((rating * 100f) / 5f);
            	tag.setField(FieldKey.RATING, String.valueOf(rating));
            } else {
            	// Each source has its own 0-255 table and POPM e-mail. Any source other than "wmp"
            	// or "mm", including "wnp" and null, uses the last table. In every table, values
            	// outside 0 to 4 get the top entry.
            	if ("wmp".equals(source)) {
                	// PREFERRED_PLAYER is static, so this setting stays in effect until the next
                	// writeRating call sets it again.
                	PREFERRED_PLAYER = "Windows Media Player 9 Series";
                	if (rating == 0) {
        				rating = 0;
        			} else if (rating == 1) {
        				rating = 1;
        			} else if (rating == 2) {
        				rating = 64;
        			} else if (rating == 3) {
        				rating = 128;
        			} else if (rating == 4) {
        				rating = 196;
        			} else {
        				rating = 255;
        			}
            	} else if ("mm".equals(source)) {
            		PREFERRED_PLAYER = "no@email";
            		if (rating == 0) {
        				rating = 0;
        			} else if (rating == 1) {
        				rating = 23;
        			} else if (rating == 2) {
        				rating = 64;
        			} else if (rating == 3) {
        				rating = 128;
        			} else if (rating == 4) {
        				rating = 196;
        			} else {
        				rating = 252;
        			}
            	} else {
            		PREFERRED_PLAYER = "rating@winamp.com";
	            	if (rating == 0) {
	    				rating = 0;
	    			} else if (rating == 1) {
	    				rating = 51;
	    			} else if (rating == 2) {
	    				rating = 102;
	    			} else if (rating == 3) {
	    				rating = 153;
	    			} else if (rating == 4) {
	    				rating = 204;
	    			} else {
	    				rating = 255;
	    			}
            	}
            	// The new frame carries the library's default e-mail, so PREFERRED_PLAYER is set
            	// on its body before the frame goes into the tag.
            	TagField popm = tag.createField(FieldKey.RATING, String.valueOf(rating));
            	if (popm instanceof AbstractID3v2Frame) {
            		((FrameBodyPOPM) ((AbstractID3v2Frame) popm).getBody()).setEmailToUser(PREFERRED_PLAYER);
            	}
            	tag.setField(popm);
            }
            
            // Nothing reaches the file until commit, and a failure here is logged like the others.
            audiof.commit();
        } catch (Exception ex) {
        	Log.e(TAG, "Failed to write rating: ", ex);
        }
    }
    
    /**
     * Gets the details of the specified video.
     *
     * @param context the context
     * @param id the id of the video
     * @return the info
     */
    public static com.lanbetor.music.music.VideoDetails getVideoDetails(Context context, long id) {
        // Stays null when the id has no row, so callers get null rather than an empty object.
        com.lanbetor.music.music.VideoDetails video = null;
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.ARTIST,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.RESOLUTION,
                            MediaStore.Video.Media.LANGUAGE,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.ALBUM,
                        },
                        "_id=" + String.valueOf(id), null, null);
        if (cursor != null && cursor.moveToFirst()) {
            video = new com.lanbetor.music.music.VideoDetails();
            video.data = cursor.getString(0);
            video.title = cursor.getString(1);
            video.artist = MusicUtils.formatArtistName(context, cursor.getString(2));
            DateFormat format = android.text.format.DateFormat.getDateFormat(context);
            video.dateAdded = format.format(new Date(cursor.getLong(3) * 1000));
            video.size = MusicUtils.formatFileSize(cursor.getLong(4));
            video.resolution = cursor.getString(5);
            video.language = cursor.getString(6);
            long durationMillis = cursor.getLong(7);
            // Durations under one second show as empty. For example, 999 ms gives 0.
            // makeTimeString is given whole seconds.
            if (durationMillis / 1000 == 0) {
                video.duration = "";
            } else {
                video.duration = MusicUtils.makeTimeString(context, durationMillis / 1000);
            }
            video.album = MusicUtils.formatAlbumName(context, cursor.getString(8));
            cursor.close();
        } else {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return video;
    }
}
