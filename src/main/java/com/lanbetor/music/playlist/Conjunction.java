/*
 * AND/OR joining for rule clauses; sqlOp holds the SQL keyword.
 */
package com.lanbetor.music.playlist;

/**
 * Boolean conjunction operators.
 */
public enum Conjunction {
	and("AND"),
	or("OR"); 
	
	final String sqlOp;
	
	private Conjunction(String aSqlOp) {
		sqlOp = aSqlOp;
	}
}
