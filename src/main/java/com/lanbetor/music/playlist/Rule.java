/*
 * Holds one playlist condition, made of a field, an operator and a raw string value, and rebuilds
 * it from the text that SmartPlaylist.serialize writes.
 */
package com.lanbetor.music.playlist;

public final class Rule {

	public final RuleField field;
	public final RuleOperator operator;
	public final String value;
	
	public Rule(RuleField theField, RuleOperator theOperator, String theValue) {
		field = theField;
		operator = theOperator;
		value = theValue;
	}
	
	/**
	 * Reads Rule{field^Dname^value}, where the single digit D picks the enum: 0 TextRuleOperator,
	 * 1 ComparisonOperator, 2 TextOperator. Rule{year^1isgreater^2000} gives year, isgreater and
	 * 2000. The value runs to the next }. Returns null without Rule{, and any other digit throws
	 * IllegalArgumentException.
	 */
	public static Rule parse(String serialized) {
		final int ruleIndex = serialized.indexOf("Rule{");
		if (ruleIndex != -1) {
			int x = ruleIndex;
			
			int next = serialized.indexOf("^", x);
			final String field = serialized.substring(x + 5, next);
			final RuleField theField = RuleField.valueOf(field);
			
			x = next+1;
			next = x+1;
			final String opType = serialized.substring(x, next);
			
			x = next;
			next = serialized.indexOf("^", x);
			final String opText = serialized.substring(x, next);
			final RuleOperator theOp;
			if ("0".equals(opType)) {
				theOp = TextRuleOperator.valueOf(opText);
			} else if ("1".equals(opType)) {
				theOp = ComparisonOperator.valueOf(opText);
			} else if ("2".equals(opType)) {
				theOp = TextOperator.valueOf(opText);
			} else {
				throw new IllegalArgumentException("Bad props: " + serialized);
			}
			
			x = next+1;
			next = serialized.indexOf("}", x);
			final String data = serialized.substring(x, next);
			
			return new Rule(theField, theOp, data);
		} else {
			return null;
		}
	}
}
