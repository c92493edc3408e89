/*
 * Turns a text rule's operator and value into a SQL condition with one bound argument. Each
 * constant holds a plain and an ESCAPE form of its SQL operator and a pattern in which '$' stands
 * for the value. Keyed operators match on the field's key column and pass the value through
 * MediaStore.Audio.keyFor first.
 */
package com.lanbetor.music.playlist;

import android.provider.MediaStore;

/**
 * Operadores comunes a todas las reglas de tipo texto.
 *
 */
public enum TextRuleOperator implements RuleOperator {
    contains    ("LIKE ?", "LIKE ? ESCAPE '\\'", "%$%"),
    ncontains   ("NOT LIKE ?", "NOT LIKE ? ESCAPE '\\'", "%$%"),

    is          ("=?", "=?", "$", (byte) 0),
    nis         ("<>?", "<>?", "$", (byte) 0),

    startswith  ("LIKE ?", "LIKE ? ESCAPE '\\'", "$%"),
    endswith    ("LIKE ?", "LIKE ? ESCAPE '\\'", "%$", (byte) 0)
    ;

    private final String sqlOperator;

    private final String sqlOperatorEscaped;

    private final String valuePattern;

    private final boolean keyed;

    private TextRuleOperator(String sqlOp, String sqlOperatorEscaped, String valuePattern) {
        this.sqlOperator = sqlOp;
        this.sqlOperatorEscaped = sqlOperatorEscaped;
        this.valuePattern = valuePattern;
        this.keyed = true;
    }

    /**
     * The byte argument only selects this overload, and its value is ignored. It makes keyed false
     * for is, nis and endswith, so they always compare the plain column with the raw value.
     */
    private TextRuleOperator(String sqlOp, String sqlOperatorEscaped, String valuePattern,
        byte unkeyed)
    {
        this.sqlOperator = sqlOp;
        this.sqlOperatorEscaped = sqlOperatorEscaped;
        this.valuePattern = valuePattern;
        this.keyed = false;
    }

    @Override
    public final SqlClause toClause(RuleField field, String value) {
        String column, sqlOperator;
        // fall back to the plain column when the field has no key column
        if (keyed && field.keyColumn != null) {
            column = field.keyColumn;
            sqlOperator = this.sqlOperatorEscaped;
            // The backslash is escaped first, so the backslashes added before % and _ are not
            // doubled. A key containing 50%_ becomes 50\%\_ and is matched literally under ESCAPE
            // '\'.
            value = MediaStore.Audio.keyFor(value)
                    .replace("\\", "\\\\")
                    .replace("%", "\\%")
                    .replace("_", "\\_");
        } else {
            column = field.column;
            sqlOperator = this.sqlOperator;
        }
        // Every '$' in the pattern is replaced; for example, contains with value x gives %x%. The
        // result is bound as an argument instead of being placed into the SQL text.
        value = this.valuePattern.replace("$", value);
        return new SqlClause(column + " " + sqlOperator, new String[] { value });
    }

}
