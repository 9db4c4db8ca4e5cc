package com.company.schoolsv.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Display form of counts (the android.text.TextUtils is a different class).
 */
public class TextUtils {

    /**
     * A count as shown: below 10000 as is, from 10000 in units of 10000 with one decimal cut
     * down, e.g. 12000 -> "1.2w", 10000 -> "1w". Empty gives "0"; text that is not a number is returned as is.
     */
    public static String getNum(String num) {
        if (num == null || num.trim().isEmpty()) {
            return "0";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(num.trim());
        } catch (NumberFormatException e) {
            return num;
        }
        if (value.compareTo(BigDecimal.valueOf(10000)) < 0) {
            return value.stripTrailingZeros().toPlainString();
        }
        return value.divide(BigDecimal.valueOf(10000)).setScale(1, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString() + "w";
    }
}
