/*
 * Limits an edit field to a decimal number by building the text as it would look after the edit
 * and matching it against a pattern.
 */
package com.brarilio.helpers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // For (3, 2) this accepts "123.45", ".5" and an empty field, and rejects "1234".
        mPattern = Pattern.compile("([0-9]{0," + digitsBeforeZero + "})(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        Matcher matcher = mPattern.matcher(result);
        // On a mismatch the last inserted character is dropped; deletions, where end equals start,
        // pass unchanged.
        if (!matcher.matches() && end > start)
            source = source.subSequence(start, end - 1);
        return source;
    }
}
