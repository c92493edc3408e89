package com.lanbetor.music.playlist;

/**
 * Operators of the date fields, in the order of R.array.spleditor_dateoperatorsarray. For the "in
 * the last" pair the value is a span in seconds; for after and before it is a date in epoch
 * seconds. MediaStore dates are stored in seconds, the stats provider's last_played in
 * milliseconds, so values are scaled to the field's unit.
 */
public enum TextOperator implements RuleOperator {
	isinthelast(">?"),
	nisinthelast("<=?"),
	isafter(">?"),
	isbefore("<?");

	private final String sqlOperator;

	private TextOperator(String sqlOperator) {
		this.sqlOperator = sqlOperator;
	}

	@Override
	public final SqlClause toClause(RuleField field, String data) {
		// Stats dates are in milliseconds, MediaStore dates in seconds.
		long unit = field.scope == SortKind.STATS ? 1000L : 1L;
		long value = Long.parseLong(data) * unit;
		if (this == isinthelast || this == nisinthelast) {
			// For example, 1209600 s (2 weeks) on date_added compares against now - 1209600.
			value = System.currentTimeMillis() / 1000L * unit - value;
		}
		return new SqlClause(field.column + sqlOperator, new String[] { String.valueOf(value) });
	}
}
