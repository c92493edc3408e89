/*
 * Opens the date picker for one rule row. It copies the row's index and its year, month and day
 * into the SPLEditActivity's fields, then shows a DatePickerFragment preset to that date under a
 * fixed tag.
 */
package com.lanbetor.music.playlist;

import android.view.View;

final class RuleDatePickerListener implements View.OnClickListener {

    final SPLEditActivity activity;

    final SPLRuleRow rule;

    RuleDatePickerListener(SPLEditActivity activity, SPLRuleRow rule) {
        this.activity = activity;
        this.rule = rule;
    }

    @Override
    public final void onClick(View v) {
    	activity.currentRule = rule.ruleIndex;
    	activity.year = rule.year;
    	activity.month = rule.month;
    	activity.day = rule.day;
    	DatePickerFragment df = DatePickerFragment.newInstance(activity.theme, activity.year, 
    			activity.month, activity.day);
    	df.show(activity.getSupportFragmentManager(), "DatePicketFragment");
    } 

}
