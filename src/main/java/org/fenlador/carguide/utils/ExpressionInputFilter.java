/*
 * Limits edits in a text field to text that fully matches a regular expression, such as amounts
 * with bounded integer and decimal digits. Each edit is applied to a copy first and kept only if
 * the result matches. All patterns also match the empty string, so clearing the field is allowed.
 */
package org.fenlador.carguide.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionInputFilter implements InputFilter {
    public static final String EXPRESSION_CURRENCY = "^([0-9]{0,6})?(\\.[0-9]{0,2})?$";
    public static final String EXPRESSION_INTEREST_RATE = "^([0-9]{0,2})?(\\.[0-9]{0,4})?$";
    public static final String EXPRESSION_MONEY_FACTOR = "^([0-9]{0,2})?(\\.[0-9]{0,8})?$";
    public static final String EXPRESSION_MONTH = "^[0-9]{0,3}$";

    private Pattern mPattern;

    public ExpressionInputFilter(Pattern pattern) {
        mPattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the insertion into the current text. For example, with EXPRESSION_MONTH and
        // "12", typing "3" gives "123", which is accepted, while a fourth digit is rejected.
        String result =
                dest.subSequence(0, dstart)
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());

        // Reject the edit by keeping the replaced text when the result does not match
        Matcher matcher = mPattern.matcher(result);
        // Returning the replaced slice cancels the edit. Returning null accepts it unchanged.
        if (!matcher.matches())
            return dest.subSequence(dstart, dend);

        return null;
    }

}
