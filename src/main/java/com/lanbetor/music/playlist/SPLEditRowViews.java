/*
 * Groups the views of one rule row in the smart playlist editor with the row's SPLRuleRow, so
 * listeners can reach that row's widgets through one holder. All fields are public and mutable.
 */
package com.lanbetor.music.playlist;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

final class SPLEditRowViews {

    public Spinner fieldSpinner;
    public Spinner operatorSpinner;
    public Spinner unitSpinner;
    public Button addButton;
    public Button removeButton;
    public Button dateButton;
    public EditText valueEdit;
    public EditText ratingEdit;
    public EditText value2Edit;
    public RatingBar ratingBar;
    public Spinner sortSpinner;
    public SPLRuleRow rule;
    public TextView ruleLabel;
}
