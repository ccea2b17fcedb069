package com.selrenix.goaexcisenic.goaexcise;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses a typed change that would leave more than digitsBefore digits before the decimal point
 * or more than digitsAfter after it. Text that the code sets whole (setText) is not checked, so
 * server figures with three decimals still show.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digitsBefore, digitsAfter;

    public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
        this.digitsBefore = digitsBefore;
        this.digitsAfter = digitsAfter;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // setText hands filters an empty stand-in for dest; typing edits the field's own Editable.
        if (!(dest instanceof Editable)) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        String before = point < 0 ? result : result.substring(0, point);
        String after = point < 0 ? "" : result.substring(point + 1);
        if (countDigits(before) > digitsBefore || countDigits(after) > digitsAfter) {
            // Keeping what was there refuses the change, whether it inserted or deleted.
            return dest.subSequence(dstart, dend);
        }
        return null;
    }

    private static int countDigits(String text) {
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits++;
            }
        }
        return digits;
    }
}
