package org.fenlador.carguide.utils;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Runs under Robolectric because SpannedString is an Android class.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionInputFilterTest {

    private static CharSequence type(String pattern, String text, int at, String typed) {
        ExpressionInputFilter filter = new ExpressionInputFilter(Pattern.compile(pattern));
        // Inserts typed at position at, replacing nothing. By the InputFilter contract, null means
        // the edit is kept as typed.
        return filter.filter(typed, 0, typed.length(), new SpannedString(text), at, at);
    }

    @Test
    public void currencyTakesSixDigitsAndTwoDecimalsOnly() {
        // 123456 is six digits, still within the limit.
        assertNull(type(ExpressionInputFilter.EXPRESSION_CURRENCY, "12345", 5, "6"));
        // A second decimal is accepted.
        assertNull(type(ExpressionInputFilter.EXPRESSION_CURRENCY, "123456.7", 8, "5"));
        // a seventh digit before the point: the edit is replaced by the (empty) text it replaced
        assertEquals("", type(ExpressionInputFilter.EXPRESSION_CURRENCY, "123456.75", 0, "9").toString());
        // A third decimal is refused.
        assertEquals("", type(ExpressionInputFilter.EXPRESSION_CURRENCY, "12.75", 5, "1").toString());
    }

    @Test
    public void monthTakesThreeDigitsAndNoPoint() {
        assertNull(type(ExpressionInputFilter.EXPRESSION_MONTH, "6", 1, "0"));
        assertEquals("", type(ExpressionInputFilter.EXPRESSION_MONTH, "600", 3, "0").toString());
        // A point is refused even though the month still has room for a digit.
        assertEquals("", type(ExpressionInputFilter.EXPRESSION_MONTH, "60", 2, ".").toString());
    }
}
