/*
 * Lists the song properties a rule can test, each with a value type, a group and a column name.
 * The group becomes scope, which decides whether SmartPlaylist.query puts the rule into the media,
 * genre or stats selection.
 */
package com.lanbetor.music.playlist;

public enum RuleField {
	title(ConditionType.TEXT, SortKind.STORE, "title", "title_key"),
	album(ConditionType.TEXT, SortKind.STORE, "album", "album_key"),
	artist(ConditionType.TEXT, SortKind.STORE, "artist", "artist_key"),
	genre(ConditionType.TEXT, SortKind.GENRE, "name", null),
	duration(ConditionType.NUMBER, SortKind.STORE, "duration", null),
	year(ConditionType.NUMBER, SortKind.STORE, "year", null),
	dateadded(ConditionType.DATE, SortKind.STORE, "date_added", null),
	datemodified(ConditionType.DATE, SortKind.STORE, "date_modified", null),
	//Stats
	rating(ConditionType.NUMBER, SortKind.STATS, "rating", null),
	playcount(ConditionType.NUMBER, SortKind.STATS, "play_count", null),
	skipcount(ConditionType.NUMBER, SortKind.STATS, "skip_count", null),
	lastplayed(ConditionType.DATE, SortKind.STATS, "last_played", null),
	/**
	 * Each table's file path column. query matches stats rows to media rows by path and applies
	 * the folder limit through it.
	 */
	data_store(ConditionType.TEXT, SortKind.STORE, "_data", null),
	ispodcast(ConditionType.NUMBER, SortKind.STORE, "is_podcast", null),
	/**
	 * The stats table's path column, used for folder limits on stats rows.
	 */
	data_stats(ConditionType.TEXT, SortKind.STATS, "data", null);
	
	/**
	 * scope holds the second constructor argument (a SortKind group) and kind the first (a
	 * ConditionType), whatever the parameter names say; keyColumn is set only for title, album and
	 * artist.
	 */
	public int scope;
	public int kind;
	public String column;
	public String keyColumn;
	
	private RuleField(int modalityKind, int selectionGroup, String theColumn, String theKeyColumn) {
		this.kind = modalityKind;
		this.scope = selectionGroup;
		this.column = theColumn;
		this.keyColumn = theKeyColumn;
	}

}
