/*
 * Turns a field and value into one parameterised comparison, e.g. year with isgreater and 2000
 * gives year>? with argument 2000.
 */
package com.lanbetor.music.playlist;

public enum ComparisonOperator implements RuleOperator {
	is("="),
	nis("<>"),
	isgreater(">"), 
	isless("<");
	
	private final String symbol;
	
	private ComparisonOperator(final String theSymbol) {
		symbol = theSymbol;
	}
	
	@Override
	public final SqlClause toClause(final RuleField field, final String data) {
		return new SqlClause(new StringBuilder(field.column).append(symbol).append('?').toString(), new String[] { data });
	}
}
