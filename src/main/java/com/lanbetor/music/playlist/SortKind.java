package com.lanbetor.music.playlist;

/**
 * Where a rule or a sort order is evaluated. RuleField.scope uses STORE (MediaStore audio), GENRE
 * (the genres table) and STATS (the stats provider). PlaylistSortOrder.group uses TEXT for orders
 * on MediaStore columns and NUMERIC for orders on stats columns, so TEXT equals STORE and NUMERIC
 * equals STATS; 0 is left for the random order, which belongs to neither.
 */
public final class SortKind {
	public static final int STORE = 1;
	public static final int GENRE = 2;
	public static final int STATS = 3;

	public static final int TEXT = STORE;
	public static final int NUMERIC = STATS;

	private SortKind() {
	}
}
