/*
 * Checks a card number in stages, cheapest first: the shape by regular expression, the two-digit
 * prefix against a fixed list, the embedded birth date with a strict parser, and, for 18
 * characters, a weighted check character. Any failing stage returns false at once, so later stages
 * can rely on the shape being right.
 */
package com.pelrirex.mansinthe.utils.hotel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks mainland China resident identity card numbers (15 or 18 characters).
 */
public class IdcardValidator {

    private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22",
            "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
            "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * The shape only: 15 digits, or 17 digits followed by a digit or X.
     */
    public boolean isIdcard(String idcard) {
        return idcard != null && (idcard.matches("\\d{15}") || idcard.matches("\\d{17}[\\dXx]"));
    }

    /**
     * Province code, a real birthday not in the future and, for 18 characters, the check digit.
     */
    public boolean isValidatedAllIdcard(String idcard) {
        if (!isIdcard(idcard) || !PROVINCES.contains(idcard.substring(0, 2))) {
            return false;
        }
        // Reads the birth date exactly as IdcardInfoExtractor does: 18 characters give yyyyMMdd,
        // and 15 give a two-digit year prefixed by "19".
        String birthday = idcard.length() == 18 ? idcard.substring(6, 14) : "19" + idcard.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            if (date.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        // A lower-case x passes, because the character is upper-cased before the comparison.
        return idcard.length() == 15 || Character.toUpperCase(idcard.charAt(17)) == checkCode(idcard);
    }

    private static char checkCode(String idcard) {
        int sum = 0;
        // Adds each of the first 17 digits times its weight; the sum modulo 11 (0–10) indexes
        // CHECK_CODES. It is only reached after isIdcard, so all 17 characters are digits.
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }
}
