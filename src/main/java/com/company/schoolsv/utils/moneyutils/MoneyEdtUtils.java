package com.company.schoolsv.utils.moneyutils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Prices: the server keeps whole cents, the screens show and take yuan with two decimals.
 */
public class MoneyEdtUtils {
    private static final Pattern MONEY = Pattern.compile("(?!\\.$)\\d*(\\.\\d{0,2})?");

    /** Cents as text to yuan with two decimals, e.g. "1234" -> "12.34"; empty or not a number gives "0.00". */
    public static String getPriceValue(String cents) {
        try {
            return new BigDecimal(cents.trim()).movePointLeft(2).setScale(2, RoundingMode.DOWN).toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return "0.00";
        }
    }

    /**
     * Lets the field take only digits with at most one point and two decimals, never a lone point,
     * so its text parses as a price; an edit that breaks this, a deletion too, is refused.
     */
    public static void setMoneyInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                return MONEY.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
            }
        }});
    }
}
