/*
 * Reconfigures a rule row when the user picks its field. It sets the row's mode flags and the
 * value editor's input rules, and fills the operator spinner with the operator list for that kind
 * of field. Spinner positions fall into text (0 to 3 and 12), date (6, 7, 11), boolean (13) and
 * numeric (all others). Positions 4, 5, 8, 9 and 10 get extra handling.
 */
package com.lanbetor.music.playlist;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanbetor.music.R;

final class RuleFieldSelectedListener implements AdapterView.OnItemSelectedListener {

    final SPLEditActivity activity;

    final SPLRuleRow rule;

    final EditText valueEdit;

    final Spinner operatorSpinner;

    RuleFieldSelectedListener(SPLEditActivity activity, SPLRuleRow rule, EditText valueEdit,
            Spinner operatorSpinner) {
        this.activity = activity;
        this.rule = rule;
        this.valueEdit = valueEdit;
        this.operatorSpinner = operatorSpinner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        int resourceId;
        // The first call for a row leaves a loaded value in place; every later field change clears
        // it.
        if (rule.initialized) {
            valueEdit.setText("");
        }

        if (position == 0 || position == 1 || position == 2 || position == 3 || position == 12) {
            // text fields
            resourceId = R.array.spleditor_stringoperatorsarray;
            valueEdit.setKeyListener(TextKeyListener.getInstance(true,
                    TextKeyListener.Capitalize.NONE));
            // An empty filter array removes any length limit that position 5 set earlier.
            valueEdit.setFilters(new InputFilter[0]);
            rule.dateMode = false;
            rule.unitMode = false;
            rule.ratingMode = false;
            rule.booleanMode = false;
        } else if (position == 6 || position == 7 || position == 11) {
            // date fields
            resourceId = R.array.spleditor_dateoperatorsarray;
            // Date and boolean fields leave the key listener and filters of the previous field
            // unchanged.
            rule.dateMode = true;
            rule.unitMode = false;
            rule.ratingMode = false;
            rule.booleanMode = false;
        } else if (position == 13) {
            // boolean
            resourceId = R.array.spleditor_booloperatorsarray;
            rule.dateMode = false;
            rule.unitMode = false;
            rule.ratingMode = false;
            rule.booleanMode = true;
        } else {
            // all other numeric fields
            resourceId = R.array.spleditor_numoperatorsarray;
            // Positions 9 and 10 accept any digits. Position 5 is limited to four digits, so 1999
            // is accepted and a fifth digit is refused.
            if (position == 9 || position == 10) {
                valueEdit.setKeyListener(DigitsKeyListener.getInstance());
                valueEdit.setFilters(new InputFilter[0]);
                rule.unitMode = false;
                rule.ratingMode = false;
            } else if (position == 5) {
                valueEdit.setKeyListener(DigitsKeyListener.getInstance());
                valueEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
                rule.unitMode = false;
                rule.ratingMode = false;
            } else if (position == 4) {
                // Positions 4 and 8 change only the unit and rating flags and keep the editor's
                // current listener and filters. Numeric positions beyond 13 keep all earlier unit
                // and rating flags.
                rule.unitMode = true;
                rule.ratingMode = false;
            } else if (position == 8) {
                rule.unitMode = false;
                rule.ratingMode = true;
            }
            rule.dateMode = false;
            rule.booleanMode = false;
        }

        // A new adapter is built on every selection, which puts the operator spinner back on its
        // first entry.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.activity, resourceId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operatorSpinner.setAdapter(adapter);
        // The saved operatorIndex is restored only on the first call, and -1 means none was saved.
        // After a field change, the first operator of the new list stays selected.
        if (!rule.initialized && rule.operatorIndex != -1) {
            operatorSpinner.setSelection(rule.operatorIndex);
        }
        rule.initialized = true;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

}
