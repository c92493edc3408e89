package com.lanbetor.music.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Aids in building a joined together SQL clause from a variety of subclauses.
 */
public final class SqlClauseBuilder {

	private final StringBuilder sql;
	private final List args;
	
	public SqlClauseBuilder() {
		sql = new StringBuilder();
		args = new ArrayList();
	}
	
	/**
	 * build doesn't reset the builder. query builds once before and once after adding the folder
	 * limit.
	 */
	public final SqlClause build() {
		String[] argsr = null;
		
		if (args.size() > 0) {
			argsr = new String[args.size()];
			args.toArray(argsr);
		}
		
		return new SqlClause(sql.length() > 0 ? sql.toString() : null, argsr);
	}
	
	/**
	 * Everything so far is wrapped in parentheses before joining, so a, b, c joined with AND give
	 * "((a) AND b) AND c". Args keep placeholder order.
	 */
	public final SqlClauseBuilder append(Conjunction op, SqlClause clause) {
		if (sql.length() > 0) {
			sql.insert(0, '(');
			sql.append(") ").append(op.sqlOp).append(" ");
		}
		
		sql.append(clause.selection);
		if (clause.selectionArgs != null) {
			final int size = clause.selectionArgs.length;
			for (int i = 0; i < size; i++) {
				args.add(clause.selectionArgs[i]);
			}
		}
		
		return this;
	}
}
