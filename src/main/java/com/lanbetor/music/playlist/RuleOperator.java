/*
 * Lets each operator enum turn a rule's field and value into SQL.
 */
package com.lanbetor.music.playlist;

public interface RuleOperator {
	public SqlClause toClause(RuleField field, String data);
	public int ordinal();
}
