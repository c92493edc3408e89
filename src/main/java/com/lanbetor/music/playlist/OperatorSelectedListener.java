package com.lanbetor.music.playlist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

/**
 * Shows the value widget that fits the row's field and operator: the "in the last" number and
 * unit, or the date button, for date fields; the duration number and unit; the rating bar; nothing
 * for the yes/no field, whose value is the operator itself; the text value otherwise.
 * collectRule reads whichever widget is visible.
 */
final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {

    final SPLEditActivity activity;

    final SPLRuleRow rule;

    final EditText valueEdit;

    final EditText inLastValue;

    final Spinner inLastUnit;

    final EditText durationValue;

    final Spinner durationUnit;

    final RatingBar ratingBar;

    final Button dateButton;

    OperatorSelectedListener(SPLEditActivity activity, SPLRuleRow rule, EditText valueEdit,
            EditText inLastValue, Spinner inLastUnit, EditText durationValue, Spinner durationUnit,
            RatingBar ratingBar, Button dateButton) {
        this.activity = activity;
        this.rule = rule;
        this.valueEdit = valueEdit;
        this.inLastValue = inLastValue;
        this.inLastUnit = inLastUnit;
        this.durationValue = durationValue;
        this.durationUnit = durationUnit;
        this.ratingBar = ratingBar;
        this.dateButton = dateButton;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // A cleared placeholder row hides its operator spinner and keeps every value widget hidden.
        if (parent.getVisibility() != View.VISIBLE) {
            return;
        }
        // Date operators 0 and 1 are "in the last" and "not in the last", 2 and 3 after and before.
        boolean inLast = rule.dateMode && position < 2;
        boolean date = rule.dateMode && position >= 2;
        boolean duration = !rule.dateMode && !rule.booleanMode && rule.unitMode;
        boolean rating = !rule.dateMode && !rule.booleanMode && !rule.unitMode && rule.ratingMode;
        boolean text = !rule.dateMode && !rule.booleanMode && !rule.unitMode && !rule.ratingMode;

        inLastValue.setVisibility(inLast ? View.VISIBLE : View.GONE);
        inLastUnit.setVisibility(inLast ? View.VISIBLE : View.GONE);
        dateButton.setVisibility(date ? View.VISIBLE : View.GONE);
        durationValue.setVisibility(duration ? View.VISIBLE : View.GONE);
        durationUnit.setVisibility(duration ? View.VISIBLE : View.GONE);
        ratingBar.setVisibility(rating ? View.VISIBLE : View.GONE);
        valueEdit.setVisibility(text ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

}
