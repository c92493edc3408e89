package com.lanbetor.music.playlist;

/**
 * Kind of value a RuleField holds. Each kind has its own operator family: TEXT fields use
 * TextRuleOperator, NUMBER fields ComparisonOperator and DATE fields TextOperator. The values
 * match the operator-type digits that Rule.parse reads.
 */
public final class ConditionType {
	public static final int TEXT = 0;
	public static final int NUMBER = 1;
	public static final int DATE = 2;

	private ConditionType() {
	}
}
