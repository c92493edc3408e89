/*
 * Holds a named smart playlist, made of a match mode, a sort key, a row limit and ordered rules,
 * and turns it into a cursor of songs. parse and serialize convert it to and from the SPL{...}
 * text form, handing each rule to Rule.parse. query routes each rule by its field's scope into
 * media, genre or stats selections. It gathers genre and store matches as media IDs in a set, then
 * reads the media store and the stats provider and joins them by file path. The cursor it returns
 * has the projection in columns and may be null when a provider gives no cursor.
 */
package com.lanbetor.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.lanbetor.music.music.MusicStatsContract;
import com.lanbetor.music.music.MusicStatsHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class SmartPlaylist {

	private final String name;
	private final int id;
	private final Conjunction matchMode;
	private final PlaylistSortOrder sortKey;
	private final PlaylistSortOrder sortOrder;
	private final int limit;
	/**
	 * Rules in the order added; serialize writes them, and query appends their clauses, in this
	 * order.
	 */
	private final List rules;
	
	/**
	 * Every cursor that query returns has this projection. Rows built by hand fill these eight
	 * columns in this order, so any change here must be repeated in each addRow.
	 */
	private static final String[] columns = { BaseColumns._ID,
    									 AudioColumns.TITLE, 
    									 AudioColumns.DATA,
    									 AudioColumns.ALBUM,
    									 AudioColumns.ARTIST,
    									 AudioColumns.ARTIST_ID,
    									 AudioColumns.DURATION,
    									AudioColumns.ALBUM_ID};
	
	public SmartPlaylist(String theName, int theId, Conjunction theMode, PlaylistSortOrder keySortOrder, PlaylistSortOrder orderSortOrder, int theLimit) {
		this.name = theName;
		this.id = theId;
		this.matchMode = theMode;
		this.sortKey = keySortOrder;
		this.sortOrder = orderSortOrder;
		this.limit = theLimit;
		
		this.rules = new ArrayList();
	}
	
	/**
	 * A cursor with no rows but the same projection as query, so callers can treat it as a result
	 * with no songs.
	 */
	public static Cursor emptyCursor() {
		return new MatrixCursor(columns);
	}
	
	/**
	 * If this method returns null, then the SPL string was not properly encoded.
	 */
	public static SmartPlaylist parse(String serialized) {
		// The text has the form SPL{id^name^mode^sortKey^sortOrder^limit^rule|rule...}. Mode and
		// the sort fields are enum constant names, so an unknown name throws
		// IllegalArgumentException, and a non-numeric id or limit throws NumberFormatException.
		final int splIndex = serialized.indexOf("SPL{");
		if (splIndex != -1) {
			int x=  splIndex;
			
			int next = serialized.indexOf("^", x);
			int iden = Integer.valueOf(serialized.substring(x+4, next));
			
			x = next+1;
			next = serialized.indexOf("^", x);
			final String nom = serialized.substring(x, next);
			
			x = next+1;
			next = serialized.indexOf("^", x);
			final String mode = serialized.substring(x, next);
			final Conjunction matchMode = Conjunction.valueOf(mode);
			
			x = next+1;
			next = serialized.indexOf("^", x);
			final String sortkey = serialized.substring(x, next);
			final PlaylistSortOrder sortKey = PlaylistSortOrder.valueOf(sortkey);
			
			x = next+1;
			next = serialized.indexOf("^", x);
			final String order = serialized.substring(x, next);
			final PlaylistSortOrder sortOrder = PlaylistSortOrder.valueOf(order);
			
			x = next + 1;
			boolean hasRules = true;
			next = serialized.indexOf("^", x);
			// With no rules serialize leaves no ^ after the limit, so the limit runs to the last
			// }; a text ending in ^25} reads 25 and sets hasRules to false.
			if (next == -1) {
				next = serialized.lastIndexOf("}");
				hasRules = false;
			}
			final int limit = Integer.valueOf(serialized.substring(x, next));
			
			final SmartPlaylist playlist = new SmartPlaylist(nom, iden, matchMode, sortKey, sortOrder, limit);
			if (hasRules) {
				x = next+1;
				// Every piece but the last runs up to the next |. The last runs to the final },
				// which closes SPL{, so the rule keeps its own }.
				int nextRule = serialized.indexOf("|", x);
				
				while (nextRule != -1) {
					// Rule.parse returns null for a piece without Rule{, and addRule stores that
					// null as is.
					final Rule rule = Rule.parse(serialized.substring(x, nextRule));
					playlist.addRule(rule);
					x = nextRule+1;
					nextRule = serialized.indexOf("|", x);
				}
				
				final Rule rule = Rule.parse(serialized.substring(x, serialized.lastIndexOf("}")));
				playlist.addRule(rule);
			}
			
			return playlist;
		} else {
			return null;
		}
	}
	
	/**
	 * Restricts songs to paths under folder when folder is non-null. When textFilter is non-null,
	 * artist_key||title_key must match every space-separated word. A limit of 0 or less means no
	 * limit, because added is incremented before it is compared with limit.
	 */
	public final Cursor query(Context context, final PlayerSettings settings, String folder, String textFilter) {
		MusicStatsHelper.importNewSongs(context, settings);
		
		// We need to differentiate the rules by scope, and by OR vs. AND
		
		final SqlClauseBuilder storeClauseFolder = new SqlClauseBuilder();
		final SqlClauseBuilder statsClauseFolder = new SqlClauseBuilder();
		
		final SqlClauseBuilder statsClause = new SqlClauseBuilder();
		final SqlClauseBuilder storeClause = new SqlClauseBuilder();
		final List setListClause = new ArrayList();
		final SqlClauseBuilder storeTextClause = new SqlClauseBuilder();
		
		// Build a list of clause elements, keeping track of the scopes
		
		final int ruleCount = rules.size();
		for (int i = 0; i < ruleCount; i++) {
			final Rule rule = (Rule) rules.get(i);
			
			final int scope = rule.field.scope;
			SqlClauseBuilder builder;
			switch (scope) {
				case SortKind.STORE:
					builder = storeClause;
					break;
				// Under OR all genre rules share one builder and so become a single genre query.
				// Under AND each genre rule gets its own builder, giving its own ID set to
				// intersect later.
				case SortKind.GENRE:
					if (matchMode == Conjunction.or) {
						if (setListClause.size() == 0) {
							builder = new SqlClauseBuilder();
							setListClause.add(builder);
						} else {
							builder = (SqlClauseBuilder) setListClause.get(0);
						}
					} else {
						builder = new SqlClauseBuilder();
						setListClause.add(builder);
					}
					break;
				case SortKind.STATS:
					builder = statsClause;
					break;
				default:
					throw new IllegalArgumentException("Invalid table");
			}
			
			// Each rule is joined with matchMode. The builder brackets what it already holds, so
			// rules a, b and c under and give ((a) AND b) AND c.
			builder.append(matchMode, rule.operator.toClause(rule.field, rule.value));
		}
				
		// Its selection is null exactly when no rule has store scope.
		final SqlClause storeCA = storeClause.build();
		
		if (textFilter != null) {
			final String[] tokens = textFilter.split(" ");
			final String[] escaped = new String[tokens.length];
			
			// Each word becomes its MediaStore key inside %...%, with \, % and _ escaped so LIKE
			// takes them literally. For example, "a b" gives two LIKE tests joined by AND, with
			// two arguments.
			for (int i = 0; i < tokens.length; i++) {
				final String token = tokens[i];
				escaped[i] = "%" + MediaStore.Audio.keyFor(token).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			}
			
			final StringBuilder selectionBuilder = new StringBuilder();
			for (int i = 0; i < tokens.length; i++) {
				if (i != 0) {
					selectionBuilder.append(" AND ");
				}
				selectionBuilder.append(AudioColumns.ARTIST_KEY).append("||").append(AudioColumns.TITLE_KEY).append(" LIKE ? ESCAPE '\\'");
			}
			
			// The text test is ANDed even under OR, so it narrows the store rules; storeTextClause
			// keeps the text test without any rules.
			storeClause.append(Conjunction.and, new SqlClause(selectionBuilder.toString(), escaped));
			storeTextClause.append(Conjunction.and, new SqlClause(selectionBuilder.toString(), escaped));
		}
		
		// These snapshot the clauses before the folder limit is added; storeCA is taken before the
		// text filter too. Later code uses them mostly to test whether store or stats rules exist.
		final SqlClause statsCA = statsClause.build();
		
		// One clause per genre builder, so two genre rules under AND give two clauses here.
		final ArrayList setClauses = new ArrayList();
		for (int i = 0; i < setListClause.size(); ++i) {
			SqlClauseBuilder builder = (SqlClauseBuilder) setListClause.get(i);
			setClauses.add(builder.build());
		}
		
		// The folder prefix goes into the folder-only builders and the rule builders, each on its
		// own table's path column: _data for media, data for stats.
		if (folder != null) {
			storeClauseFolder.append(Conjunction.and, TextRuleOperator.startswith.toClause(RuleField.data_store, folder + "/"));
			storeClause.append(Conjunction.and, TextRuleOperator.startswith.toClause(RuleField.data_store, folder + "/"));
			storeTextClause.append(Conjunction.and, TextRuleOperator.startswith.toClause(RuleField.data_store, folder + "/"));
			statsClauseFolder.append(Conjunction.and, TextRuleOperator.startswith.toClause(RuleField.data_stats, folder + "/"));
			statsClause.append(Conjunction.and, TextRuleOperator.startswith.toClause(RuleField.data_stats, folder + "/"));
		}
		
		// From here storeCFA and statsCFA hold the folder alone, and statsCAFolder holds the stats
		// rules plus folder. storeCAFolder holds the store rules, text filter and folder, and
		// storeTextCA the text filter and folder. Each has a null selection when nothing went in.
		SqlClause storeCFA = storeClauseFolder.build();
		final SqlClause statsCFA = statsClauseFolder.build();
		
		final SqlClause statsCAFolder = statsClause.build();
		final SqlClause storeCAFolder = storeClause.build();
		
		final SqlClause storeTextCA = storeTextClause.build();
		
		// The sort key's group picks at most one of these; a key in neither group leaves both
		// null.
		final String statsSort = (sortKey.group == SortKind.STATS) ? sortKey.orderBy : null;
		final String storeSort = (sortKey.group == SortKind.STORE) ? sortKey.orderBy : null;
		
		final boolean shuffle = sortKey == PlaylistSortOrder.random;
		final boolean allRulesMustMatch = matchMode == Conjunction.and;
		
		Cursor mediaCursor = null;
		Cursor otherCursor = null;
		Cursor genreCursor = null;
		
		Cursor retCursor = null;
		
		// Build the set of IDs matching our selection
		boolean buildMediaSet = false;
		// includeSet collects media IDs from genre and store matches. buildMediaSet records
		// whether it was filled, so that under AND the first set is copied in and later ones
		// intersect it.
		final Set includeSet = new HashSet();
		
		if (setClauses.size() != 0) {
			for (int i = 0; i < setClauses.size(); ++i) {
				final SqlClause setRule = (SqlClause) setClauses.get(i);
				if (setRule.selection == null) {
					continue;
				}
				
				// Genre rules select rows of the genres table, and each matched genre's songs are
				// then read one genre at a time.
				genreCursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] {BaseColumns._ID}, setRule.selection, setRule.selectionArgs, null);
				
				if (genreCursor != null) {
					final List ids = new ArrayList();
					
					while (genreCursor.moveToNext()) {
						final long genreId = genreCursor.getLong(0);
						
						try {
							// Members are asked first for AUDIO_ID, and the query is retried with
							// _ID if that throws SQLException; column 0 is read either way. The
							// text filter and folder apply to the members.
							mediaCursor = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), 
									new String[] {MediaStore.Audio.Genres.Members.AUDIO_ID}, storeTextCA.selection, storeTextCA.selectionArgs, null);
						} catch (SQLException e) {
							mediaCursor = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), 
									new String[] {BaseColumns._ID}, storeTextCA.selection, storeTextCA.selectionArgs, null);
						}
						
						if (mediaCursor != null) {
							while (mediaCursor.moveToNext()) {
								ids.add(mediaCursor.getLong(0));
							}
							
							mediaCursor.close();
						}
					}
					
					genreCursor.close();
					
					// A null genre cursor skips this set entirely, leaving includeSet unchanged
					// even under AND.
					if (matchMode == Conjunction.or || !buildMediaSet) {
						includeSet.addAll(ids);
						buildMediaSet = true;
					} else {
						includeSet.retainAll(ids);
					}
				}
			}
			
			// With no genre matches, AND cannot match, and OR with only genre rules has nothing
			// left to add, so an empty cursor is returned early.
			if (includeSet.size() == 0 && (matchMode == Conjunction.and || (storeCA.selection == null && statsCA.selection == null))) {
				return new MatrixCursor(columns);
			}
			
			// Store matches become one more ID set. Genre IDs {1,2,3} and store IDs {2,3,4} give
			// {1,2,3,4} under OR and {2,3} under AND.
			if (storeCA.selection != null) {
				Cursor idCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {BaseColumns._ID}, storeCAFolder.selection, storeCAFolder.selectionArgs, null);
				
				if (idCursor != null) {
					final ArrayList others = new ArrayList();
					while (idCursor.moveToNext()) {
						others.add(idCursor.getLong(0));
					}
					
					if (matchMode == Conjunction.or || !buildMediaSet) {
						includeSet.addAll(others);
						buildMediaSet = true;
					} else {
						includeSet.retainAll(others);
					}
					
					idCursor.close();
				}
			}
		}
		
		// Here the stats provider drives the output: only songs with a stats row can appear, in
		// statsSort order or shuffled.
		if (statsSort != null || shuffle) {
			if (setClauses.size() == 0) {
				// Under AND, or with no stats rules, the media query itself carries the store
				// rules.
				if (allRulesMustMatch || statsCA.selection == null) {
					storeCFA = storeCAFolder;
				} else {
					// Under OR, songs matching only a stats rule must stay in the media rows, so
					// store matches go into includeSet instead.
					storeCFA = storeTextCA;
					if (storeCA.selection != null) {
						Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {BaseColumns._ID}, storeCAFolder.selection, storeCAFolder.selectionArgs, null);
						
						if (c != null) {
							while (c.moveToNext()) {
								includeSet.add(c.getLong(0));
							}
							
							c.close();
						}
					}
				}
			}
			
			// When genre sets exist, storeCFA is still the folder alone, so store and genre
			// filtering is left to includeSet.
			mediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, storeCFA.selection, storeCFA.selectionArgs, null);
			
			final Set ignoreSet = new HashSet();
			// Under OR, stats matches are kept as paths, so a song passes on its path even when no
			// store or genre rule matched.
			if (statsCA.selection != null && !allRulesMustMatch) {
				otherCursor = context.getContentResolver().query(MusicStatsContract.EXTERNAL_URI, new String[] {"data"}, statsCAFolder.selection, statsCAFolder.selectionArgs, statsSort);
				
				if (otherCursor != null) {
					while (otherCursor.moveToNext()) {
						ignoreSet.add(otherCursor.getString(0));
					}
					
					otherCursor.close();
				}
			}
			
			final SqlClause situ;
			// Under AND the stats query applies the stats rules. Under OR it takes every stats row
			// in the folder and leaves matching to ignoreSet.
			if (allRulesMustMatch) {
				situ = statsCAFolder;
			} else {
				situ = statsCFA;
			}
			
			otherCursor = context.getContentResolver().query(MusicStatsContract.EXTERNAL_URI, new String[] {"data"}, situ.selection, situ.selectionArgs, statsSort);
			
			if (otherCursor != null && mediaCursor != null) {
				final MatrixCursor rows = new MatrixCursor(columns);
				retCursor = rows;
				
				String path;
				final int lCount = mediaCursor.getCount();
				int added = 0;
				
				// Maps stats row position to media position. TreeMap keeps stats sort order for
				// the later traversal; a shuffled order needs no sorting.
				final Map orderedPoses;
				if (shuffle) {
					orderedPoses = new HashMap();
				} else {
					orderedPoses = new TreeMap();
				}
				
				// Maps each media path in the current chunk to its cursor position; cleared per
				// chunk.
				final HashMap poses = new HashMap();
				
				// Match the stats rows against the media rows in chunks of 5000
				final int limitCount = lCount / 5000 + 1;
				
				// limitCount is lCount / 5000 + 1, so 4999 media rows give one chunk, 5000 give
				// two with the second empty, and 12000 give three.
				for (int x = 0; x < limitCount; ++x) {
					poses.clear();
					
					// x*5000 - 1 puts the cursor just before the chunk, so moveToNext lands on its
					// first row; for x = 0 that is -1.
					mediaCursor.moveToPosition(x*5000 - 1);
					for (int y = 0; mediaCursor.moveToNext() && y < 5000; ++y) {
						poses.put(mediaCursor.getString(2), mediaCursor.getPosition());
					}
					
					// All stats rows are rescanned for every chunk, so each stats row is tested
					// against each chunk.
					otherCursor.moveToPosition(-1);
					while (otherCursor.moveToNext()) {
						path = otherCursor.getString(0);
						
						final Integer thisPos = (Integer) poses.get(path);
						if (thisPos == null) {
							continue;
						}
						
						mediaCursor.moveToPosition(thisPos);
						
						final Long mediaId = mediaCursor.getLong(0);	
						// Under OR a row passes on a stats path, an ID match, or when there are no
						// genre or stats rules, since the media query then applied the store
						// rules. Under AND the stats query applied the stats rules, so only the ID
						// test is left, and it is dropped when there are no genre sets.
						final boolean ok = !allRulesMustMatch && (ignoreSet.contains(path) || includeSet.contains(mediaId) || (setClauses.size() == 0 && statsCA.selection == null))
									 || allRulesMustMatch && (setClauses.size() == 0 || includeSet.contains(mediaId));
						
						if (ok) {
							// With one chunk and no shuffle the stats order is final, so rows are
							// written at once. Otherwise positions are gathered and written after
							// all chunks, and the limit applies then.
							if (limitCount == 1 && !shuffle) {
								rows.addRow(new Object[] {mediaId, mediaCursor.getString(1), path, mediaCursor.getString(3), mediaCursor.getString(4), mediaCursor.getLong(5), mediaCursor.getLong(6), mediaCursor.getLong(7)});
							} else {
								orderedPoses.put(otherCursor.getPosition(), thisPos);
								continue;
							}
							
							added++;
							if (added == limit) {
								break;
							}
						}
					}
				}
				
				if (limitCount > 1 || shuffle) {
					// Map traversal
					
					if (!shuffle) {
						final Iterator it = orderedPoses.values().iterator();
						
						while (it.hasNext()) {
							final int pos = (Integer) it.next();
							mediaCursor.moveToPosition(pos);
							
							rows.addRow(new Object[] {mediaCursor.getLong(0), mediaCursor.getString(1), mediaCursor.getString(2), mediaCursor.getString(3), mediaCursor.getString(4), mediaCursor.getLong(5), mediaCursor.getLong(6), mediaCursor.getLong(7)});
							added++;
							
							if (added == limit) {
								break;
							}
						}
					} else {
						// The keys are stats positions; shuffling them and taking the first max
						// picks a random selection of up to limit songs, or all of them when limit
						// is 0 or less.
						final ArrayList thing = new ArrayList(orderedPoses.size());
						
						for (Object i : orderedPoses.keySet()) {
							thing.add((Integer) i);
						}
						
						Collections.shuffle(thing);
						
						final int max = limit > 0 ? Math.min(limit, thing.size()) : thing.size();
						
						for (int x = 0; x < max; ++x) {
							mediaCursor.moveToPosition((Integer) orderedPoses.get(thing.get(x)));
							
							rows.addRow(new Object[] {mediaCursor.getLong(0), mediaCursor.getString(1), mediaCursor.getString(2), mediaCursor.getString(3), mediaCursor.getString(4), mediaCursor.getLong(5), mediaCursor.getLong(6), mediaCursor.getLong(7)});
						}
					}
				}				
			}
			
			if (otherCursor != null) {
				otherCursor.close();
			}
			
			if (mediaCursor != null) {
				mediaCursor.close();
			}
		} else {
			// Without a stats sort or shuffle, order comes from storeSort on the media query.
			if (statsCA.selection == null) {
				if (setClauses.size() == 0) {
					// Store rules only: the provider applies the selection, the sort and a limit
					// query parameter, and its cursor is returned as is.
					retCursor = context.getContentResolver().query(limit > 0 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build() : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, storeCAFolder.selection, storeCAFolder.selectionArgs, storeSort);
				} else {
					// With genre sets the media query carries only the folder, and includeSet does
					// all store and genre filtering while storeSort order is kept.
					mediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, storeCFA.selection, storeCFA.selectionArgs, storeSort);
					if (mediaCursor != null) {
						final MatrixCursor rows = new MatrixCursor(mediaCursor.getColumnNames());
						retCursor = rows;
						
						int added = 0;
						while (mediaCursor.moveToNext()) {
							Long id = mediaCursor.getLong(0);
							if (includeSet.contains(id)) {
								rows.addRow(new Object[] {id, mediaCursor.getString(1), mediaCursor.getString(2), mediaCursor.getString(3), mediaCursor.getString(4), mediaCursor.getLong(5), mediaCursor.getLong(6), mediaCursor.getLong(7)});
								added++;
								
								if (added == limit) {
									break;
								}
							}
						}
						
						mediaCursor.close();
					}
				}
			} else {				
				// When no ID set has been built under OR, store matches have not been collected
				// yet, so they are gathered here.
				if (!allRulesMustMatch && !buildMediaSet && storeCA.selection != null) {
					Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {BaseColumns._ID}, storeCAFolder.selection, storeCAFolder.selectionArgs, null);
					
					if (c != null) {
						while (c.moveToNext()) {
							includeSet.add(c.getLong(0));
						}
						
						c.close();
					}
					
					buildMediaSet = true;
				}
				
				// Under AND the media query applies the store rules. Under OR it applies only the
				// folder and text filter, since store and genre matches sit in includeSet.
				final SqlClause theRestriction = allRulesMustMatch? storeCAFolder : storeTextCA;
				
				retCursor = null;
				
				mediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, theRestriction.selection, theRestriction.selectionArgs, storeSort);
				// This stats query applies the stats rules and folder with no sort, since order
				// comes from the media cursor.
				otherCursor = context.getContentResolver().query(MusicStatsContract.EXTERNAL_URI, new String[] {"data"}, statsCAFolder.selection, statsCAFolder.selectionArgs, null);

				if (otherCursor != null && mediaCursor != null) {
					final MatrixCursor rows = new MatrixCursor(columns);
					retCursor = rows;
					
					String path;
					boolean ok;
					final int lCount = otherCursor.getCount();
					int added = 0;
					
					// Match the media rows against the stats paths in chunks of 5000
					final int limitCount = lCount / 5000 + 1;
					
					// A TreeSet yields positions in media order and writes a song found in several
					// chunks only once; an OR ID match is found in every chunk.
					final Set positions = new TreeSet();
					final Set paths = new HashSet();
					
					// These chunks are over stats rows, read forward once across chunks, while the
					// whole media cursor is rescanned for each chunk.
					for (int x = 0; x < limitCount; ++x) {
						paths.clear();
						
						for (int y = 0; y < 5000 && otherCursor.moveToNext(); ++y) {
							paths.add(otherCursor.getString(0));
						}
						
						mediaCursor.moveToPosition(-1);
						
						while (mediaCursor.moveToNext()) {
							final Long mediaId = mediaCursor.getLong(0);
							path = mediaCursor.getString(2);
							
							// Under OR a song passes on an ID match or a path in this chunk. Under
							// AND it needs the path and, once an ID set was built, an ID match
							// too.
							ok = !allRulesMustMatch && (includeSet.contains(mediaId) || paths.contains(path))
									 || allRulesMustMatch && (!buildMediaSet || includeSet.contains(mediaId)) && paths.contains(path);
									
							if (ok) {
								if (limitCount != 1) {
									positions.add(mediaCursor.getPosition());
									continue;
								} else {
									rows.addRow(new Object[] {mediaId, mediaCursor.getString(1), path, mediaCursor.getString(3), mediaCursor.getString(4), mediaCursor.getLong(5), mediaCursor.getLong(6), mediaCursor.getLong(7)});
								}
								
								added++;
								if (added == limit) {
									break;
								}
							}
						}
					}
					
					if (limitCount > 1) {
						// Set traversal, in media cursor order
						for (Object position : positions) {
							mediaCursor.moveToPosition((Integer) position);
							rows.addRow(new Object[] {mediaCursor.getLong(0), mediaCursor.getString(1), mediaCursor.getString(2), mediaCursor.getString(3), mediaCursor.getString(4), mediaCursor.getLong(5), mediaCursor.getLong(6), mediaCursor.getLong(7)});
							added++;
							
							if (added == limit) {
								break;
							}
						}
					}				
				}
				
				if (otherCursor != null) {
					otherCursor.close();
				}
				
				if (mediaCursor != null) {
					mediaCursor.close();
				}
				
				// Null when either provider query gave no cursor.
				return retCursor;			
			}
		}

		return retCursor;
	}
	
	/**
	 * Appends at the end and returns this for chaining; duplicates are kept.
	 */
	public final SmartPlaylist addRule(Rule rule) {
		rules.add(rule);
		return this;
	}
	
	/**
	 * Appends the array's rules in array order; a null array throws NullPointerException.
	 */
	public final SmartPlaylist addRules(Rule[] theRules) {
		for (int i = 0; i < theRules.length; ++i) {
			rules.add(theRules[i]);
		}
		
		return this;
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final int getLimit() {
		return this.limit;
	}
	
	public final PlaylistSortOrder getSortKey() {
		return this.sortKey;
	}
	
	public final PlaylistSortOrder getSortOrder() {
		return this.sortOrder;
	}
	
	/**
	 * equals and hashCode use only the name, so playlists with the same name but different ids or
	 * rules are equal.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof SmartPlaylist)) {
			return false;
		} else {
			SmartPlaylist other = (SmartPlaylist) o;
			return other.name.equals(name);
		}
	}
	
	public final Conjunction getMatchMode() {
		return this.matchMode;
	}
	
	/**
	 * Builds a new array on each call, so changing it leaves the playlist's rule list alone.
	 */
	public final Rule[] getRules() {
		final Rule[] result = new Rule[rules.size()];
		rules.toArray(result);
		
		return result;
	}
	
	public final int getId() {
		return this.id;
	}
	
	@Override
	public final int hashCode() {
		return this.name.hashCode();
	}
	
	/**
	 * Writes the form parse reads, with each rule as Rule{field^Dop^value}| using the same digits
	 * as Rule.parse; an unknown operator type throws IllegalStateException. deleteCharAt drops the
	 * last character: the final |, or with no rules the ^ after the limit, giving an ending like
	 * ^25}.
	 */
	public final String serialize() {
		StringBuilder builder = new StringBuilder();
		builder.append("SPL{");
		builder.append(id).append("^");
		builder.append(name).append("^");
		builder.append(matchMode).append("^");
		builder.append(sortKey).append("^");
		builder.append(sortOrder).append("^");
		builder.append(limit).append("^");
		
		for (int i = 0; i < rules.size(); i++) {
			Rule rule = (Rule) rules.get(i);
			StringBuilder ruleBuilder = new StringBuilder();
			ruleBuilder.append("Rule{");
			ruleBuilder.append(rule.field.toString()).append("^");
			if (rule.operator instanceof TextRuleOperator) {
				ruleBuilder.append("0");
			} else if (rule.operator instanceof ComparisonOperator) {
				ruleBuilder.append("1");
			} else if (rule.operator instanceof TextOperator) {
				ruleBuilder.append("2");
			} else {
				throw new IllegalStateException("Unknown operator");
			}
			ruleBuilder.append(rule.operator.toString()).append("^");
			ruleBuilder.append(rule.value);
			ruleBuilder.append("}");
			builder.append(ruleBuilder.toString());
			builder.append("|");
		}
		
		builder.deleteCharAt(builder.length() - 1);
		builder.append("}");
		
		return builder.toString();
	}
}
