/*
 * Pairs a selection string with its ? arguments; SqlClauseBuilder.build leaves either null when it
 * holds none.
 */
package com.lanbetor.music.playlist;

/**
 * Cooperates with {@link SqlClauseBuilder}.
 */
public final class SqlClause {
	public final String selection;
	public final String[] selectionArgs;
	
	public SqlClause(final String selector, final String[] selectorArgs) {
		selection = selector;
		selectionArgs = selectorArgs;
	}
}
