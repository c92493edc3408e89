/*
 * Lets the user create or edit a smart playlist, made of a name, an optional limit, a sort key, an
 * and/or match mode and a list of rule rows inflated into rulesContainer. Each row keeps its
 * widgets and editing state in an SPLEditRowViews tag on the row view, so collectRule,
 * updateRuleNumbers and the row helpers find them by child index. collectRule turns the form back
 * into a SmartPlaylist. It is strict when saving and lenient when keeping state across a
 * configuration change. onCreate rebuilds the rows from that retained object or from the
 * PlaylistManager, and a disabled addButton on the first row marks an empty rule list.
 */
package com.lanbetor.music.playlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.Calendar;
import java.util.Date;

public class SPLEditActivity extends SherlockFragmentActivity {
	/**
	 * Non-null means an existing playlist is being edited. That locks the name field and lets an
	 * unchanged name skip the duplicate check in saveRule.
	 */
	private String ruleName;
	/**
	 * Copied into every SmartPlaylist that collectRule builds; onCreate sets it to -20 for a new
	 * playlist.
	 */
	private int ruleId;
	/**
	 * Today's date, set in onCreate and seeded into each new row's SPLRuleRow; it is -1 only
	 * before onCreate runs.
	 */
	private int yearDefault = -1;
	private int monthDefault = -1;
	private int dayDefault = -1;
	private EditText nameField;
	private EditText limitField;
	private Spinner selectedBySpinner;
	private Spinner matchSpinner;
	/**
	 * Holds the rule rows in display order; after updateRuleNumbers each child index equals that
	 * row's ruleIndex.
	 */
	LinearLayout rulesContainer;
	private PlaylistManager ruleStore;
	private PlayerSettings settings;
	SkinHelper theme;
	int year;
	int month;
	int day;
	/**
	 * Child index of the row that setRuleDate writes to; kept across recreation through the saved
	 * Bundle.
	 */
	int currentRule;
	View rootView;
	

	/**
	 * When save is true, returns null at the first invalid input after moving focus to that field.
	 * When save is false, blanks or zeros are substituted so a partial form can still be captured.
	 * Enum values are picked by spinner position, so each spinner's entries must stay in the order
	 * of the matching enum.
	 */
	private SmartPlaylist collectRule(boolean save) {
		RuleField field;
		boolean ispodcast = false;
		String name = nameField.getText().toString().trim();
		// A name is rejected when empty or when it contains any of these marker substrings, e.g.
		// "Rock|Pop" fails because of the bar.
		boolean nameValid = !"".equals(name) && (name.indexOf("SPL{") == -1) && (name.indexOf("^") == -1) &&
			(name.indexOf("}") == -1) && (name.indexOf("|") == -1) && (name.indexOf("Rule{") == -1)
			&& (name.indexOf("~") == -1);
		if (save) {
			if (!nameValid) {
				nameField.setText("");
				nameField.requestFocus();
				return null;
			}
		} else {
			if (!nameValid) {
				name = "";
			}
		}

		int limit = 0;
		String columnValue1 = limitField.getText().toString().trim();
		try {
			// An empty limit field also throws here, so saving needs an integer limit; without
			// save the limit stays 0.
			limit = Integer.valueOf(columnValue1).intValue();
		} catch (NumberFormatException e) {
			if (save) {
				limitField.requestFocus();
				return null;
			}
		}
		
		PlaylistSortOrder selectedBy = PlaylistSortOrder.values()[selectedBySpinner.getSelectedItemPosition()];
		// Position 0 means every rule must match; any other position means or.
		Conjunction match = matchSpinner.getSelectedItemPosition() == 0 ? Conjunction.and : Conjunction.or;
		SmartPlaylist out = new SmartPlaylist(name, ruleId, match, selectedBy, selectedBy, limit);
		
		int n = rulesContainer.getChildCount();
		TextOperator[] textOps = TextOperator.values();
		TextRuleOperator[] textRuleOps = TextRuleOperator.values();
		ComparisonOperator[] compOps = ComparisonOperator.values();
		for (int i = 0; i < n; i++) {
			View rule = rulesContainer.getChildAt(i);
			SPLEditRowViews views = (SPLEditRowViews) rule.getTag();
			// A disabled addButton marks the placeholder row set by clearFirstRow, and reading
			// stops there, so an empty form yields a playlist with no rules.
			if (!views.addButton.isEnabled()) {
				return out;
			}
			ispodcast = false;
			field = RuleField.values()[views.fieldSpinner.getSelectedItemPosition()];
			int op = views.operatorSpinner.getSelectedItemPosition();
			RuleOperator operator;
			// The podcast field always uses the first comparison operator and carries the choice
			// in the value: operator position 0 becomes "1" and any other position becomes "0".
			if (field == RuleField.ispodcast) {
				operator = compOps[0];
				ispodcast = true;
			} else
			switch (field.kind) {
			case ConditionType.DATE:
				operator = textOps[op];
				break;
			case ConditionType.TEXT:
				operator = textRuleOps[op];
				break;
			case ConditionType.NUMBER:
				operator = compOps[op];
				break;
			default:
				return null;
			}
			String value;
			// The value comes from the first visible widget, checked in this order: rating bar,
			// duration edit, in-the-last edit, date button, plain text.
			if (ispodcast) {
				value = op == 0 ? "1" : "0";
			} else
			if (views.ratingBar.getVisibility() == View.VISIBLE) {
				// Stars map onto 0..255 after rounding: 3 stars gives 3 * 255 / 5 = 153.
				value = String.valueOf(Math.round(views.ratingBar.getRating()) * 255 / 5);
			} else
			if (views.ratingEdit.getVisibility() == View.VISIBLE) {
				long tmp;
				try {
					tmp = Integer.valueOf(views.ratingEdit.getText().toString().trim()).intValue();
				} catch (NumberFormatException e) {
					if (save) {
						views.ratingEdit.requestFocus();
						return null;
					} else {
						tmp = 0;
					}
				}

				// Duration units are 0 seconds, 1 minutes and 2 hours, and another position
				// returns null. The result is stored in milliseconds, so 2 minutes becomes 120 *
				// 1000 = "120000".
				switch (views.sortSpinner.getSelectedItemPosition()) {
				case 0:
					break;
				case 1:
					tmp *= 60;
					break;
				case 2:
					tmp *= 60 * 60;
					break;
				default:
					return null;
				}

				value = String.valueOf(tmp * 1000);
			} else
			if (views.value2Edit.getVisibility() == View.VISIBLE) {
				long tmp;
				try {
					tmp = Integer.valueOf(views.value2Edit.getText().toString().trim()).intValue();
				} catch (NumberFormatException e) {
					if (save) {
						views.value2Edit.requestFocus();
						return null;
					} else {
						tmp = 0;
					}
				}
				
				// Units run from 0 seconds to 6 years, with a month counted as 30 days and a year
				// as 365. The value stays in seconds, so 2 weeks becomes 2 * 604800 = "1209600".
				switch (views.unitSpinner.getSelectedItemPosition()) {
				case 0:
					break;
				case 1:
					tmp *= 60;
					break;
				case 2:
					tmp *= 60 * 60;
					break;
				case 3:
					tmp *= 60 * 60 * 24;
					break;
				case 4:
					tmp *= 60 * 60 * 24 * 7;
					break;
				case 5:
					tmp *= 60 * 60 * 24 * 30;
					break;
				case 6:
					tmp *= 60 * 60 * 24 * 365;
					break;
				default:
					return null;
				}

				value = String.valueOf(tmp);
			} else
			if (views.dateButton.getVisibility() == View.VISIBLE) {
				columnValue1 = views.dateButton.getText().toString().trim();				
				try {
					// Parsed with the device's date format, the same one addRuleRow and
					// setRuleDate use to write the label, and stored as seconds since the epoch.
					// Text that fails to parse returns null on save and becomes "" otherwise.
					java.text.DateFormat df = DateFormat.getDateFormat(getApplicationContext());
					Date d = df.parse(columnValue1);
					value = String.valueOf(d.getTime() / 1000);
				}
				catch (Exception e) {
					if (save) {
						views.dateButton.requestFocus();
						return null;
					} else {
						value = "";
					}
				}
			} else			
			{
				// Any other field keeps the raw text; only saving rejects an empty value.
				value = views.valueEdit.getText().toString().trim();
				if (save) {
					if ("".equals(value)) {
						views.valueEdit.requestFocus();
						return null;
					}
				}
			}
			out.addRule(new Rule(field, operator, value));
		}
		return out;
	}

	/**
	 * Inflates one rule row, wires its widgets and listeners, fills them from rule when one is
	 * given, and inserts the row at pos before renumbering every row. A null rule gives a blank
	 * row whose operatorIndex is -1.
	 */
	final void addRuleRow(int pos, Rule rule) {
		LinearLayout ruleRow = (LinearLayout) getLayoutInflater().inflate(R.layout.edit_spl_rule, null);
		
		final SPLEditRowViews views = new SPLEditRowViews();
		View sep = ruleRow.findViewById(R.id.separator);
		sep.setBackgroundColor(theme.getThemeColor());
		views.ruleLabel = (TextView) ruleRow.findViewById(R.id.splrulenum);
		views.removeButton = (Button) ruleRow.findViewById(R.id.spladdrule);
		views.addButton = (Button) ruleRow.findViewById(R.id.splremoverule);
		
		SPLRuleRow viewsrule = new SPLRuleRow();
		viewsrule.year = yearDefault;
		viewsrule.month = monthDefault;
		viewsrule.day = dayDefault;
		
		if (rule != null) {
			if (rule.field != RuleField.ispodcast) {
				viewsrule.operatorIndex = rule.operator.ordinal();
			} else {
				// Turns the stored "1"/"0" back into operator position 0 or 1, the reverse of
				// collectRule.
				viewsrule.operatorIndex = "1".equals(rule.value) ? 0 : 1;
			}
		} else {
			viewsrule.operatorIndex = -1;
		}
		views.rule = viewsrule;
		
		RatingBar ratingBar = (RatingBar) ruleRow.findViewById(R.id.splratingbar);
		if (rule != null) {
			if (rule.field == RuleField.rating) {
				// Reverses the star scaling: 153 gives 153 * 5 / 255 = 3.0, so 3 stars.
				float f = ((float) Integer.parseInt(rule.value)) * 5 / 255;
				ratingBar.setRating(Math.round(f));
			}
		}
		views.ratingBar = ratingBar;
		
		EditText ratingEdit = (EditText) ruleRow.findViewById(R.id.spldurationvalue);
		views.ratingEdit = ratingEdit;

		Spinner sortSpinner = (Spinner) ruleRow.findViewById(R.id.spldurationunit);
		views.sortSpinner = sortSpinner;
		if (rule != null) {
			if (rule.field == RuleField.duration) {
				// Milliseconds become seconds, shown in the largest unit that divides them evenly:
				// 7200000 gives 7200 s, shown as 2 hours, while 90000 gives 90 s, shown as 90
				// seconds. Zero or a negative value leaves the edit blank.
				long tmp = Long.parseLong(rule.value) / 1000;
				if (tmp > 0) {
					if ((tmp % (60 * 60)) == 0) {
						ratingEdit.setText(String.valueOf(tmp / (60 * 60)));
						sortSpinner.setSelection(2);
					} else if ((tmp % 60) == 0) {
						ratingEdit.setText(String.valueOf(tmp / 60));
						sortSpinner.setSelection(1);
					} else {
						ratingEdit.setText(String.valueOf(tmp));
						sortSpinner.setSelection(0);
					}
				}
			}
		}
		
		Spinner unitSpinner = (Spinner) ruleRow.findViewById(R.id.splinlastunit);
		views.unitSpinner = unitSpinner;
		
		EditText value2Edit = (EditText) ruleRow.findViewById(R.id.splinlastvalue);
		views.value2Edit = value2Edit;
		if (rule != null) {
			// Seconds are shown in the largest unit that divides them evenly, checked from years
			// down to minutes. Months are checked before weeks, so 2592000 shows as 1 month and
			// 1209600 as 2 weeks.
			if (rule.operator == TextOperator.isinthelast || rule.operator == TextOperator.nisinthelast) {
				long tmp = Long.parseLong(rule.value); 
				if (tmp > 0) {					
					if ((tmp % (60 * 60 * 24 * 365)) == 0) {
						value2Edit.setText(String.valueOf(tmp / (60 * 60 * 24 * 365)));
						unitSpinner.setSelection(6);
					} else if ((tmp % (60 * 60 * 24 * 30)) == 0) {
						value2Edit.setText(String.valueOf(tmp / (60 * 60 * 24 * 30)));
						unitSpinner.setSelection(5);
					} else if ((tmp % (60 * 60 * 24 * 7)) == 0) {
						value2Edit.setText(String.valueOf(tmp / (60 * 60 * 24 * 7)));
						unitSpinner.setSelection(4);
					} else if ((tmp % (60 * 60 * 24)) == 0) {
						value2Edit.setText(String.valueOf(tmp / (60 * 60 * 24)));
						unitSpinner.setSelection(3);
					} else if ((tmp % (60 * 60)) == 0) {
						value2Edit.setText(String.valueOf(tmp / (60 * 60)));
						unitSpinner.setSelection(2);
					} else if ((tmp % 60) == 0) {
						value2Edit.setText(String.valueOf(tmp / 60));
						unitSpinner.setSelection(1);
					} else {
						value2Edit.setText(String.valueOf(tmp));
						unitSpinner.setSelection(0);
					}
				}				
			}
		}		

		Button dateButton = (Button) ruleRow.findViewById(R.id.spldate);
		dateButton.setOnClickListener(new RuleDatePickerListener(this, viewsrule));
		views.dateButton = dateButton;
		EditText valueEdit = (EditText) ruleRow.findViewById(R.id.splvalue);		
		if (rule != null) {
			// Before and after rules store seconds since the epoch, which fill the row's date and
			// button label; an empty value keeps today's default. Every other rule copies its raw
			// value into valueEdit, even when another widget shows it.
			if ((rule.operator == TextOperator.isafter) || (rule.operator == TextOperator.isbefore)) {
				if (!"".equals(rule.value)) {
					long tmp = Long.parseLong(rule.value);
					
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(tmp * 1000);			
					
					viewsrule.year = cal.get(Calendar.YEAR);
					viewsrule.month = cal.get(Calendar.MONTH);
					viewsrule.day = cal.get(Calendar.DAY_OF_MONTH);					
					
					java.text.DateFormat df = DateFormat.getDateFormat(getApplicationContext()); 					
					dateButton.setText(df.format(cal.getTime()));				
				}
			} else {
				valueEdit.setText(rule.value);
			}
		} 
		views.valueEdit = valueEdit;
		
		Spinner operatorSpinner = (Spinner) ruleRow.findViewById(R.id.sploperator);
		operatorSpinner.setOnItemSelectedListener(new OperatorSelectedListener(this, viewsrule, valueEdit,
			value2Edit, unitSpinner, ratingEdit, sortSpinner, ratingBar, dateButton));
		views.operatorSpinner = operatorSpinner;
		Spinner fieldSpinner = (Spinner) ruleRow.findViewById(R.id.splcolumn);
		fieldSpinner.setOnItemSelectedListener(new RuleFieldSelectedListener(this, viewsrule, valueEdit, operatorSpinner));
		views.fieldSpinner = fieldSpinner;
		
		// The field is selected only after both spinner listeners are attached, so the change
		// reaches RuleFieldSelectedListener.
		if (rule != null) {
			fieldSpinner.setSelection(rule.field.ordinal());
		}
		
		// The tag must be set before the row is added, because updateRuleNumbers reads it from
		// every child.
		ruleRow.setTag(views);
		rulesContainer.addView(ruleRow, pos);
		updateRuleNumbers();
		rulesContainer.invalidate();
	}

	final void applyRootBackground() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.albumart_unknown);
		// The decoded bitmap is recycled straight after this call returns.
		MusicUtils.setBackgroundImage(rootView, bitmap, 48);
		bitmap.recycle();
	}

	/**
	 * Writes the picked date into the row at currentRule, both as the formatted button label and
	 * as the row's year, zero-based month and day. currentRule must be a valid child index when
	 * this runs.
	 */
	final void setRuleDate(int selectedYear, int selectedMonth, int selectedDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, selectedYear);
		cal.set(Calendar.MONTH, selectedMonth);
		cal.set(Calendar.DAY_OF_MONTH, selectedDay);
		String date = DateFormat.getDateFormat(getApplicationContext()).format(cal.getTime());
		SPLEditRowViews views = (SPLEditRowViews) rulesContainer.getChildAt(currentRule).getTag();
		views.dateButton.setText(date);
		views.rule.year = selectedYear;
		views.rule.month = selectedMonth;
		views.rule.day = selectedDay;
	}

	/**
	 * With processed false, a name that differs from ruleName and already exists in the store
	 * stops the save: an id of -20 shows an overwrite confirmation, any other id shows a refusal.
	 * saveConfirmed passes true to skip this check. A complete form is stored and the activity
	 * finishes with RESULT_OK; otherwise the incomplete-rule dialog appears.
	 */
	final void saveRule(boolean processed) {
		String n;
		if (!processed) {
			n = nameField.getText().toString().trim();
			if (!n.equals(ruleName)) {
				SmartPlaylist existingRule = ruleStore.getPlaylist(n);
				if (existingRule != null) {
					// -20 marks a playlist that has not been stored yet
					if (existingRule.getId() == -20) {
						DialogFragment overwriteFragment = OverwriteConfirmDialogFragment.newInstance(theme, n);
						overwriteFragment.show(getSupportFragmentManager(), "SPLRuleOverwriteFragment");
					} else {
						DialogFragment cannotOverwriteFragment = CannotOverwriteDialogFragment.newInstance(theme, n);
						cannotOverwriteFragment.show(getSupportFragmentManager(), "SPLRuleCannotOverwriteFragment");						
					}
					return;
				}
			}
		}
		SmartPlaylist p = collectRule(true);
		if (p != null) {
			ruleStore.addPlaylist(p);
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			DialogFragment errorFragment = ErrorDialogFragment.newInstance(theme);
			errorFragment.show(getSupportFragmentManager(), "SPLRuleIncompleteFragment");				
		}
	}

	/**
	 * Turns row 0 into the placeholder by hiding and resetting every input and giving it a fresh
	 * SPLRuleRow with today's date. It also disables addButton, which collectRule and
	 * updateRuleNumbers read as "no rules".
	 */
	final void clearFirstRow() {
		View v = rulesContainer.getChildAt(0);
		SPLEditRowViews views = (SPLEditRowViews) v.getTag();
		views.ruleLabel.setText("");
		views.fieldSpinner.setVisibility(View.GONE);
		views.fieldSpinner.setSelection(0);
		views.operatorSpinner.setVisibility(View.GONE);
		views.valueEdit.setVisibility(View.GONE);
		views.valueEdit.setText("");
		views.ratingEdit.setVisibility(View.GONE);
		views.ratingEdit.setText("");
		views.sortSpinner.setVisibility(View.GONE);
		views.sortSpinner.setSelection(0);
		views.value2Edit.setVisibility(View.GONE);
		views.value2Edit.setText("");
		views.unitSpinner.setVisibility(View.GONE);
		views.unitSpinner.setSelection(0);
		views.dateButton.setVisibility(View.GONE);
		views.dateButton.setText(getString(R.string.spleditor_selectdate));
		views.ratingBar.setVisibility(View.GONE);
		views.ratingBar.setRating(0);
		views.rule = new SPLRuleRow();
		views.rule.year = yearDefault;
		views.rule.month = monthDefault;
		views.rule.day = dayDefault;
		views.addButton.setEnabled(false);
	}

	/**
	 * Must run after any insert or removal, because each row's click listeners capture its index.
	 * Labels are 1-based and left alone on the disabled placeholder row.
	 */
	final void updateRuleNumbers() {
		String rulenum = getString(R.string.spleditor_rulenum);
		int n = rulesContainer.getChildCount();
		for (int i = 0; i < n; i++) {
			int i1 = i + 1;
			View rule = rulesContainer.getChildAt(i);
			SPLEditRowViews views = (SPLEditRowViews) rule.getTag();
			views.rule.ruleIndex = i;
			String num = String.format(rulenum, Integer.valueOf(i1));
			if (views.addButton.isEnabled()) {
				views.ruleLabel.setText(num);
			}
			views.addButton.setOnClickListener(new SPLEditIndexClickListener(this, i));
			views.removeButton.setOnClickListener(new SPLEditRuleClickListener(this, views, i1));
		}
	}

	/**
	 * Hides the soft keyboard for both text fields before the form is saved or closed.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(limitField.getWindowToken(), 0);
	}

	/**
	 * Renumbering afterwards keeps the listener indexes in step with the remaining rows.
	 */
	final void removeRuleRow(int index) {
		// The last remaining row is only cleared, never removed
		if (rulesContainer.getChildCount() == 1) {
			clearFirstRow();
		} else {
			rulesContainer.removeViewAt(index);
		}
		updateRuleNumbers();
		rulesContainer.invalidate();
	}

	/**
	 * Undoes clearFirstRow for the basic controls: re-enables the row, labels it rule 1 and shows
	 * the field spinner, operator spinner and plain value edit, while the other widgets stay
	 * hidden.
	 */
	final void enableFirstRow() {
		SPLEditRowViews views = (SPLEditRowViews) rulesContainer.getChildAt(0).getTag();
		views.addButton.setEnabled(true);
		String num = String.format(getString(R.string.spleditor_rulenum), Integer.valueOf(1));
		views.ruleLabel.setText(num);
		views.fieldSpinner.setVisibility(View.VISIBLE);
		views.operatorSpinner.setVisibility(View.VISIBLE);
		views.valueEdit.setVisibility(View.VISIBLE);
	}

	final void addEmptyRuleRow(int index) {
		addRuleRow(index, null);
	}

	final void saveConfirmed() {
		saveRule(true);
	}

	/**
	 * Runs saveRule with the duplicate-name check.
	 */
	public final void save() {
		hideKeyboard();
		saveRule(false);
	}
	
	public final void cancel() {
		hideKeyboard();
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			ruleName = savedInstanceState.getString("name");
			yearDefault = savedInstanceState.getInt("yeardefault");
			monthDefault = savedInstanceState.getInt("monthdefault");
			dayDefault = savedInstanceState.getInt("daydefault");
			year = savedInstanceState.getInt("year");
			month = savedInstanceState.getInt("month");
			day = savedInstanceState.getInt("day");
			currentRule = savedInstanceState.getInt("currentrule");			
		} else {
			ruleName = getIntent().getStringExtra("name");
			Calendar cal = Calendar.getInstance();
			yearDefault = cal.get(Calendar.YEAR);
			monthDefault = cal.get(Calendar.MONTH);
			dayDefault = cal.get(Calendar.DAY_OF_MONTH);
		}
		
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		settings = PlayerSettings.create(this);
		theme = new SkinHelper(this, settings);
		theme.applyAllStyles(this);
		setContentView(R.layout.edit_spl);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(theme.getPlaylistBrowseIcon());
		actionBar.setTitle(getString(R.string.spleditor_title));

		Button b = (Button) findViewById(R.id.splsave);
		b.setOnClickListener(new SPLEditButtonOneListener(this));
		b = (Button) findViewById(R.id.splcancel);
		b.setOnClickListener(new SPLEditButtonTwoListener(this));
		nameField = (EditText) findViewById(R.id.splname);
		rulesContainer = (LinearLayout) findViewById(R.id.splrules);
		limitField = (EditText) findViewById(R.id.spllimit);
		selectedBySpinner = (Spinner) findViewById(R.id.splselectedby);
		matchSpinner = (Spinner) findViewById(R.id.splmatch);
		ruleStore = PlaylistManager.getInstance(this);

		// The form kept by onRetainCustomNonConfigurationInstance takes priority over the stored
		// copy, so unsaved edits survive a configuration change.
		SmartPlaylist rule = (SmartPlaylist) getLastCustomNonConfigurationInstance();
		if (rule == null && ruleName != null) {
			rule = ruleStore.getPlaylist(ruleName);
		}
		if (rule != null) {
			ruleId = rule.getId();
			nameField.setText(rule.getName());
			if (ruleName != null) {
				nameField.setEnabled(false);
			}
			if (rule.getLimit() > 0) {
				limitField.setText(String.valueOf(rule.getLimit()));
			}
			// Spinner positions mirror the enum ordinals, as collectRule assumes.
			this.selectedBySpinner.setSelection(rule.getSortKey().ordinal());
			if (rule.getMatchMode() == Conjunction.and) {
				this.matchSpinner.setSelection(0);
			} else {
				this.matchSpinner.setSelection(1);
			}
			Rule[] rules = rule.getRules();
			for (int i = 0; i < rules.length; i++) {
				addRuleRow(i, rules[i]);
			}
			// A playlist with no rules, including a retained form whose first row was the
			// placeholder, still gets one row cleared into the placeholder state.
			if (rules.length == 0) {
				addRuleRow(0, null);
				clearFirstRow();
			}
		} else {
			// A new playlist gets ruleId -20 and one blank, active row.
			ruleId = -20;
			addRuleRow(0, null);
		}
		
		if (nameField.isEnabled()) {
			nameField.requestFocus();
		} else {
			limitField.requestFocus();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		
		rootView = findViewById(R.id.root);
		rootView.post(new SPLEditRefreshRunnable(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			    finish();
		        return true;						
		}
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return collectRule(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("name", ruleName);
		outState.putInt("yeardefault", yearDefault);
		outState.putInt("monthdefault", monthDefault);
		outState.putInt("daydefault", dayDefault);		
		outState.putInt("year", year);
		outState.putInt("month", month);
		outState.putInt("day", day);
		outState.putInt("currentrule", currentRule);
		super.onSaveInstanceState(outState);
	}
}
