package com.lanbetor.music.playlist;

/**
 * State of one rule row of the editor: the picked date, the operator to restore when the row is
 * first set up, the row's index among the rules, and which value widget the selected field uses.
 */
final class SPLRuleRow {
	int year;
	int month;
	int day;
	int operatorIndex;
	int ruleIndex;
	boolean initialized;
	boolean dateMode;
	boolean unitMode;
	boolean ratingMode;
	boolean booleanMode;
}
